/*
 * Click listener carrying a row position and one extra object, for either Shopping_List's
 * ListAdapter or GrocersFragment's adapter. For ListAdapter the caller picks kind 0 (item menu) or
 * 1 (open item), and the extra is a String. The GrocersFragment constructor always sets kind 2 and
 * stores the row's ViewHolder.
 */
package app.category;

import com.melvobex.currentproducts.Shopping_List;

/**
 * argument holds a String for kinds 0 and 1 and a ViewHolder for kind 2, and the casts in
 * onClick rely on that pairing.
 */
public final class ShoppingListDialogClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;
    public final Object argument;

    public ShoppingListDialogClickListener(Shopping_List.ListAdapter listAdapter, int position, String text, int kind) {
        // Must be 0 or 1 here, because any other value falls to the default branch, where the
        // GrocersFragment cast does not match a ListAdapter.
        this.kind = kind;
        this.target = listAdapter;
        this.position = position;
        this.argument = text;
    }

    public ShoppingListDialogClickListener(GrocersFragment.GrocersAdapter grocersAdapter, int position, GrocersFragment.GrocersAdapter.ViewHolder viewHolder) {
        this.kind = 2;
        this.target = grocersAdapter;
        this.position = position;
        this.argument = viewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                ((Shopping_List.ListAdapter) this.target).onItemMenuClick(this.position, (String) this.argument, view);
                return;
            case 1:
                ((Shopping_List.ListAdapter) this.target).onItemOpen(this.position, (String) this.argument, view);
                return;
            // Reached through the kind 2 set by the GrocersFragment constructor.
            default:
                ((GrocersFragment.GrocersAdapter) this.target).onFavoriteClick(this.position, (GrocersFragment.GrocersAdapter.ViewHolder) this.argument, view);
                return;
        }
    }
}
