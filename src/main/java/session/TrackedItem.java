package session;

import android.view.View;

/** A view whose viewability is tracked. */
public class TrackedItem {
    private final View view;

    public TrackedItem(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
