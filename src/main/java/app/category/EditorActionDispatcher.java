/*
 * Editor-action listener shared by City and LastAddsFragment. It forwards the TextView, action id
 * and key event unchanged and returns the target's result, which tells Android whether the action
 * was consumed.
 */
package app.category;

import com.melvobex.currentproducts.City;

public final class EditorActionDispatcher implements android.widget.TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionDispatcher(City city) {
        this.kind = 0;
        this.target = city;
    }

    public EditorActionDispatcher(LastAddsFragment lastAddsFragment) {
        this.kind = 1;
        this.target = lastAddsFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(android.widget.TextView textView, int actionId, android.view.KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                return ((City) this.target).onEditorAction(textView, actionId, keyEvent);
            // Only kind 1, a LastAddsFragment, reaches this branch.
            default:
                return ((LastAddsFragment) this.target).handleEditorAction(textView, actionId, keyEvent);
        }
    }
}
