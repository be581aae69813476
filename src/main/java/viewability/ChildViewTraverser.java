/*
 * Walks the direct children of a ViewGroup and hands each one to the callback, which must be a
 * ViewVisitor. This traverser and the crop rectangle go along with each child, so the visitor can
 * descend further with the same traverser. getRect reports a view's on-screen position and size as
 * a JSON rectangle.
 */
package viewability;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import geometry.GeometryUtils;
import walker.ViewVisitor;

import org.json.JSONObject;

public class ChildViewTraverser implements ViewTraverser {
  /**
   * Scratch buffer reused by each getRect call to receive the screen x and y.
   */
  public final int[] location = new int[2];

  @Override
  public void traverse(View root, JSONObject cropRect, Callback cb,
      boolean sortByZ) {
    // Views that are not ViewGroups have no children, so nothing is visited for them.
    if (!(root instanceof ViewGroup)) {
      return;
    }
    ViewGroup parent = (ViewGroup) root;

    // getZ exists only from API 21 (Lollipop), so older devices fall back to child order even when
    // Z sorting is requested.
    if (sortByZ && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Visit children grouped by Z, lowest Z first
      Map<Float, ArrayList<View>> layeredViews = new HashMap<>();
      for (int i = 0; i < parent.getChildCount(); i++) {
        View v = parent.getChildAt(i);
        // Children with equal Z share one list and keep their child order within it.
        ArrayList<View> views = layeredViews.get(v.getZ());
        if (views == null) {
          views = new ArrayList<>();
          layeredViews.put(v.getZ(), views);
        }
        views.add(v);
      }
      ArrayList<Float> sortedZ = new ArrayList<>(layeredViews.keySet());
      // The ascending sort visits the lowest Z first. For example, children at Z 4, 0 and 4 are
      // visited as the Z 0 child, then the two Z 4 children in index order.
      Collections.sort(sortedZ);
      for (float zOrder : sortedZ) {
        for (View v : layeredViews.get(zOrder)) {
          ((ViewVisitor) cb).visit(v, this, cropRect);
        }
      }
    } else {
      for (int i = 0; i < parent.getChildCount(); i++) {
        View view = parent.getChildAt(i);
        ((ViewVisitor) cb).visit(view, this, cropRect);
      }
    }
  }

  @Override
  public JSONObject getRect(View view) {
    // A null view yields an all-zero rectangle instead of throwing.
    if (view == null) {
      return GeometryUtils.createRect(0, 0, 0, 0);
    } else {
      int width = view.getWidth();
      int height = view.getHeight();
      // Fills location with the view's left and top in screen coordinates; width and height come
      // from its last layout.
      view.getLocationOnScreen(location);
      int left = location[0];
      int top = location[1];
      return GeometryUtils.createRect(left, top, width, height);
    }
  }
}
