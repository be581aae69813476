/*
 * Click listener that carries a target screen and one extra object, so a button can hand that
 * object to the screen's handler. MainActivity uses it to close an ad layout or the vote dialog,
 * and Shopping_List uses it for a dialog's negative button.
 */
package app.category;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvobex.currentproducts.MainActivity;
import com.melvobex.currentproducts.Shopping_List;

/**
 * argument is a ConstraintLayout for kind 0 and an AlertDialog for kinds 1 and 2, and the casts
 * in onClick depend on this.
 */
public final class DialogClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * Held as Object so one field can carry either type; it is passed to the handler unchanged,
     * together with the clicked view.
     */
    public final Object argument;

    public DialogClickListener(MainActivity mainActivity, AlertDialog alertDialog) {
        this.kind = 1;
        this.target = mainActivity;
        this.argument = alertDialog;
    }

    public DialogClickListener(MainActivity mainActivity, ConstraintLayout constraintLayout) {
        this.kind = 0;
        this.target = mainActivity;
        this.argument = constraintLayout;
    }

    public DialogClickListener(Shopping_List shopping_List, AlertDialog alertDialog) {
        this.kind = 2;
        this.target = shopping_List;
        this.argument = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).hideAdOnClose((ConstraintLayout) this.argument, view);
                return;
            case 1:
                ((MainActivity) this.target).dismissVoteDialog((AlertDialog) this.argument, view);
                return;
            // Reached only for kind 2, because the constructors set just 0, 1 and 2.
            default:
                ((Shopping_List) this.target).onDialogNegativeClick((AlertDialog) this.argument, view);
                return;
        }
    }
}
