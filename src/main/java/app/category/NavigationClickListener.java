/*
 * Click listener shared by City, MainActivity, Shopping_List and Shopping_List's ListAdapter. The
 * constructor chosen decides kind. onClick then casts target to that type and calls its back,
 * thanks-toast, add or dialog-back handler with the clicked view.
 */
package app.category;

import com.melvobex.currentproducts.City;
import com.melvobex.currentproducts.MainActivity;
import com.melvobex.currentproducts.Shopping_List;

public final class NavigationClickListener implements android.view.View.OnClickListener {
    public final int kind;
    /**
     * The codes are 0 City, 1 MainActivity, 2 Shopping_List and 3 ListAdapter. The two
     * Shopping_List-related types are handled differently, so the constructor chosen must match
     * the object passed.
     */
    public final Object target;

    public NavigationClickListener(City city) {
        this.kind = 0;
        this.target = city;
    }

    public NavigationClickListener(MainActivity mainActivity) {
        this.kind = 1;
        this.target = mainActivity;
    }

    public NavigationClickListener(Shopping_List.ListAdapter listAdapter) {
        this.kind = 3;
        this.target = listAdapter;
    }

    public NavigationClickListener(Shopping_List shopping_List) {
        this.kind = 2;
        this.target = shopping_List;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.kind) {
            case 0:
                ((City) this.target).onBackClick(view);
                return;
            case 1:
                ((MainActivity) this.target).showThanksToast(view);
                return;
            case 2:
                ((Shopping_List) this.target).onAddClick(view);
                return;
            // Only kind 3 reaches the default branch.
            default:
                ((Shopping_List.ListAdapter) this.target).onDialogBackClick(view);
                return;
        }
    }
}
