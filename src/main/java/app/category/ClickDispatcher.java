/*
 * One click listener type shared by seven screens and fragments. Each constructor records which
 * owner it was built for as kind and stores that owner as target. onClick switches on kind, casts
 * target back and invokes that owner's handler. Category's handler is its onBackPressed, which
 * takes no view; every other handler receives the clicked view.
 */
package app.category;

import com.melvobex.currentproducts.Category;
import com.melvobex.currentproducts.City;
import com.melvobex.currentproducts.Favorite;
import com.melvobex.currentproducts.Grocers;
import com.melvobex.currentproducts.Shopping_List;

public final class ClickDispatcher implements android.view.View.OnClickListener {
    /**
     * The codes are 0 Category, 1 City, 2 Favorite, 3 Grocers, 4 CategoryFragment, 5
     * GrocersFragment and 6 Shopping_List. They do not follow constructor order, so a new
     * constructor needs an unused code and a matching case.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher(Category category) {
        this.kind = 0;
        this.target = category;
    }

    public ClickDispatcher(City city) {
        this.kind = 1;
        this.target = city;
    }

    public ClickDispatcher(Favorite favorite) {
        this.kind = 2;
        this.target = favorite;
    }

    public ClickDispatcher(Grocers grocers) {
        this.kind = 3;
        this.target = grocers;
    }

    public ClickDispatcher(Shopping_List shopping_List) {
        this.kind = 6;
        this.target = shopping_List;
    }

    public ClickDispatcher(CategoryFragment categoryFragment) {
        this.kind = 4;
        this.target = categoryFragment;
    }

    public ClickDispatcher(GrocersFragment grocersFragment) {
        this.kind = 5;
        this.target = grocersFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        // Kinds 4 and 5 cast to the fragment types from this package, and every other kind to a
        // com.melvobex type.
        switch (this.kind) {
            case 0:
                ((Category) this.target).onBackPressed();
                return;
            case 1:
                ((City) this.target).onSearchClick(view);
                return;
            case 2:
                ((Favorite) this.target).onBackClicked(view);
                return;
            case 3:
                ((Grocers) this.target).onBackClicked(view);
                return;
            case 4:
                ((CategoryFragment) this.target).clearText(view);
                return;
            case 5:
                ((GrocersFragment) this.target).onPopularClick(view);
                return;
            // Only kind 6 reaches here, because every other code set by the constructors has its
            // own case.
            default:
                ((Shopping_List) this.target).onBackClick(view);
                return;
        }
    }
}
