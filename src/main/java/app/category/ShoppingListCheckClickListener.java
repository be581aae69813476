/*
 * Click listener for a shopping-list item row that hands the adapter the row position, a shared
 * boolean array and the row's view holder. The two constructors differ only in parameter order,
 * and that order selects the kind: the first routes to onCheckClick, the second to onRowClick.
 */
package app.category;

import com.melvobex.currentproducts.Shopping_List;

public final class ShoppingListCheckClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Shopping_List.ItemAdapter target;
    public final int position;
    /**
     * The array reference is stored, not copied. The listener and the adapter handler therefore
     * see the same array, and any element the handler changes stays changed for later clicks.
     */
    public final boolean[] checked;
    public final Shopping_List.ItemAdapter.ItemViewHolder holder;

    public ShoppingListCheckClickListener(Shopping_List.ItemAdapter itemAdapter, int position, boolean[] checked, Shopping_List.ItemAdapter.ItemViewHolder itemViewHolder) {
        this.kind = 0;
        this.target = itemAdapter;
        this.position = position;
        this.checked = checked;
        this.holder = itemViewHolder;
    }

    public ShoppingListCheckClickListener(Shopping_List.ItemAdapter itemAdapter, boolean[] checked, Shopping_List.ItemAdapter.ItemViewHolder itemViewHolder, int position) {
        this.kind = 1;
        this.target = itemAdapter;
        this.checked = checked;
        this.holder = itemViewHolder;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                this.target.onCheckClick(this.position, this.checked, this.holder, view);
                return;
            default:
                this.target.onRowClick(this.checked, this.holder, this.position, view);
                return;
        }
    }
}
