package walker;

import android.view.View;

import org.json.JSONObject;

import viewability.ViewTraverser;

/** Receives each view a traverser finds, with the traverser to go on with. */
public interface ViewVisitor extends ViewTraverser.Callback {
    void visit(View view, ViewTraverser traverser, JSONObject cropRect);
}
