package viewability;

import android.os.Build;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

import geometry.GeometryUtils;
import registry.TrackerRegistry;
import session.TrackedItem;
import walker.ViewVisitor;

import org.json.JSONObject;

/**
 * Collects the distinct root views of every visible tracked item in TrackerRegistry and hands them
 * to the ViewVisitor callback in ascending Z order. The delegate traverser is passed along, so the
 * visitor descends into each root with it. A view counts as visible only if it is attached and
 * shown and no view on its parent chain has zero alpha.
 */
public class RootViewTraverser implements ViewTraverser {
  public final ViewTraverser delegate;

  public RootViewTraverser(ViewTraverser delegateTraverser) {
    this.delegate = delegateTraverser;
  }

  @Override
  public void traverse(View root, JSONObject cropRect,
      Callback cb, boolean sortByZ) {
    ArrayList<View> trackedViews = new ArrayList<>();
    // If the registry instance is null, nothing is collected and no view is visited.
    TrackerRegistry instance = TrackerRegistry.instance;
    if (instance != null) {
      Collection<TrackedItem> items = instance.getItems();

      // Compares roots with == rather than equals, so each root object is added once even when
      // many items share it; the size is only a capacity hint.
      Map<View, View> distinctViews = new IdentityHashMap<>(3 + 2 * items.size());
      for (TrackedItem item : items) {
        View view = item.getView();
        if (view == null) {
          continue;
        }
        boolean isVisible = view.isAttachedToWindow() && view.isShown();
        if (isVisible) {
          View v = view;
          do {
            // Only exact zero alpha on the view or any ancestor hides it; partial alpha still
            // counts as visible.
            if (v.getAlpha() == 0.0f) {
              isVisible = false;
              break;
            }
            ViewParent p = v.getParent();
            // Stops once the parent is no longer a View, which is the top of the hierarchy.
            if (!(p instanceof View)) {
              break;
            }
            v = (View) p;
          } while (v != null);
        }
        if (!isVisible) continue;
        View top = view.getRootView();
        if (top == null) continue;
        if (distinctViews.containsKey(top)) continue;
        distinctViews.put(top, top);
        // Before Lollipop every Z is 0, so roots keep their discovery order.
        float z = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? top.getZ() : 0;
        // Insert keeping Z ascending (bottom to top)
        int pos = trackedViews.size();
        // Insertion from the end: pos moves left past each view with a higher Z, so views with
        // equal Z keep their arrival order. For example, with Z values [0, 2] and a new root at Z
        // 1, pos stops at 1, giving [0, 1, 2].
        while (pos > 0) {
          View prev = trackedViews.get(pos - 1);
          float prevZ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? prev.getZ() : 0;
          if (!(prevZ > z)) break;
          pos--;
        }
        trackedViews.add(pos, top);
      }
    }
    for (View view : trackedViews) {
      ((ViewVisitor) cb).visit(view, delegate, cropRect);
    }
  }

  /**
   * Returns the same zero rectangle for any argument, null included, since this traverser has no
   * geometry of its own.
   */
  @Override
  public JSONObject getRect(View view) {
    // Return a degenerate rect [0,0,0,0]
    return GeometryUtils.createRect(0, 0, 0, 0);
  }
}
