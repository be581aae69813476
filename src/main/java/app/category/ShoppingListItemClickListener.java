/*
 * Row click listener for Shopping_List's ListAdapter. Using the position fixed at construction, it
 * calls the dialog's add handler for kind 0 and its remove handler for any other kind.
 */
package app.category;

import com.melvobex.currentproducts.Shopping_List;

public final class ShoppingListItemClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Shopping_List.ListAdapter target;
    public final int position;

    public ShoppingListItemClickListener(Shopping_List.ListAdapter listAdapter, int position, int kind) {
        this.kind = kind;
        this.target = listAdapter;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                this.target.onDialogAddClick(this.position, view);
                return;
            // Any kind other than 0 calls the remove handler.
            default:
                this.target.onDialogRemoveClick(this.position, view);
                return;
        }
    }
}
