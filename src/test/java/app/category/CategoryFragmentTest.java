/*
 * Runs MainActivity under Robolectric with a Turkish country setting and an empty database, finds
 * the category page among the fragment manager's fragments and drives its list directly. Started
 * intents are read from the activity's shadow to check the extras a tap sends.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.currentproducts.Category;
import com.melvobex.currentproducts.MainActivity;
import com.melvobex.currentproducts.R;
import com.melvobex.currentproducts.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The categories page of MainActivity: fourteen categories, search and taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CategoryFragmentTest {

    /** A tap sends the category's name and its index in the full list, with or without a search. */
    @Test
    public void categoriesSearchAndTap() {
        TestData.country("tr");
        TestData.database("{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        Fragment fragment = null;
        // Keeps the last CategoryFragment found; if none existed, the requireView call below would
        // fail on null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment) fragment = f;
        }
        View page = fragment.requireView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // getChildCount counts laid-out rows only, so the tall screen from the class qualifiers
        // lets all fourteen appear.
        assertEquals(14, list.getChildCount());
        assertEquals(main.getString(R.string.app_k14), ((TextView) list.getChildAt(13).findViewById(R.id.textView)).getText());
        // Row index 2 is the third category, so the name is app_k3 while categoryNumber stays 2.
        list.getChildAt(2).findViewById(R.id.constraintLayout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Category.class.getName(), next.getComponent().getClassName());
        assertEquals(main.getString(R.string.app_k3), next.getStringExtra("name"));
        assertEquals(2, next.getIntExtra("categoryNumber", -1));

        ((TextView) page.findViewById(R.id.editText)).setText("Cosm");
        TestData.idle();
        assertEquals(1, list.getChildCount());
        // With only one row left, the extra is still 4, the index in the full list, not 0.
        list.getChildAt(0).findViewById(R.id.constraintLayout).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals("Cosmetics", next.getStringExtra("name"));
        assertEquals(4, next.getIntExtra("categoryNumber", -1));

        // The back icon brings back all fourteen rows.
        page.findViewById(R.id.backUpIcon).performClick();
        TestData.idle();
        assertEquals(14, list.getChildCount());

        // The same fragment builds its view again after a detach and an attach.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestData.idle();
        // After reattaching, the new view's adapter again holds all fourteen items.
        assertEquals(14, ((RecyclerView) fragment.requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
