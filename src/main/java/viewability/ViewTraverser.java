package viewability;

import android.view.View;

import org.json.JSONObject;

/**
 * Walks views under a root and hands each one it finds to a callback.
 */
public interface ViewTraverser {
  void traverse(
      View root,
      JSONObject cropRect,
      Callback cb,
      boolean sortByZ);

  JSONObject getRect(View view);

  // Receiver of the views found by a traverser
  interface Callback {

  }
}
