/*
 * Click listener for a dialog's positive action that holds the owning screen and the AlertDialog.
 * On click it passes the dialog and view either to MainActivity, to open the store and dismiss the
 * vote dialog, or to Shopping_List's positive-click handler.
 */
package app.category;

import androidx.appcompat.app.AlertDialog;

import com.melvobex.currentproducts.MainActivity;
import com.melvobex.currentproducts.Shopping_List;

public final class MainActivityClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * Kept so the handler can act on the dialog that owns the clicked button.
     */
    public final AlertDialog dialog;

    public MainActivityClickListener(MainActivity mainActivity, AlertDialog alertDialog) {
        this.kind = 0;
        this.target = mainActivity;
        this.dialog = alertDialog;
    }

    public MainActivityClickListener(Shopping_List shopping_List, AlertDialog alertDialog) {
        this.kind = 1;
        this.target = shopping_List;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.target).openStoreAndDismissVoteDialog(this.dialog, view);
                return;
            // Only kind 1, set by the Shopping_List constructor, arrives here.
            default:
                ((Shopping_List) this.target).onDialogPositiveClick(this.dialog, view);
                return;
        }
    }
}
