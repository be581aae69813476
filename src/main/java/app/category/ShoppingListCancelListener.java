/*
 * Dialog cancel listener for Shopping_List that forwards the cancelled DialogInterface to one of
 * two handlers, picked by the caller's kind.
 */
package app.category;

import com.melvobex.currentproducts.Shopping_List;

public final class ShoppingListCancelListener implements android.content.DialogInterface.OnCancelListener {
    public final int kind;
    public final Shopping_List target;

    public ShoppingListCancelListener(Shopping_List shopping_List, int kind) {
        this.kind = kind;
        this.target = shopping_List;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(android.content.DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                this.target.onDialogCancel(dialogInterface);
                return;
            // Any kind other than 0 goes to the second dialog's cancel handler.
            default:
                this.target.onSecondDialogCancel(dialogInterface);
                return;
        }
    }
}
