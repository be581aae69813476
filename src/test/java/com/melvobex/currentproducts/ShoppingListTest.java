/*
 * Drives the Shopping_List screen under Robolectric on a tall 400x1600dp window and finds rows by
 * the text they show among each RecyclerView's laid-out children. Each test starts the activity
 * and acts through clicks, the add fields and the row menu. It calls TestData.idle after each
 * action so that work queued on the main looper and layout can finish. Each test then destroys the
 * activity and starts a fresh one, to check that its changes were kept in the default preferences,
 * which the second test seeds and the screen reads.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/** Shopping_List: lists and their items, ticks, removal, the row menu and keeping it all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class ShoppingListTest {

    /**
     * setup() runs create, start and resume, and the idle that follows lets work posted to the
     * main looper during startup run before the test looks at any view.
     */
    private static ActivityController<Shopping_List> start() {
        ActivityController<Shopping_List> controller = Robolectric.buildActivity(Shopping_List.class).setup();
        TestData.idle();
        return controller;
    }

    /** The row of the list (recyclerView) or item (dRecyclerView) showing this text. */
    private static View row(Shopping_List screen, int list, String text) {
        // Only children that are laid out are searched, so a row that is off screen is not found
        // and gives the AssertionError below.
        RecyclerView rows = screen.findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // List rows show their name in nameTxt and item rows show theirs in textView; any id
            // other than recyclerView is read as an item list.
            TextView shown = rows.getChildAt(i).findViewById(list == R.id.recyclerView ? R.id.nameTxt : R.id.textView);
            if (shown.getText().toString().equals(text)) return rows.getChildAt(i);
        }
        throw new AssertionError(text + " not shown");
    }

    /** Ticks or unticks an item and gives the list row's "checked/size percent". */
    private static String tick(Shopping_List screen, String item) {
        // The tick is the row's imageView, not the row itself; a plain click on the row is used
        // below to select it for removal.
        row(screen, R.id.dRecyclerView, item).findViewById(R.id.imageView).performClick();
        TestData.idle();
        return state(screen);
    }

    /** The first list row's "checked/size percent". */
    private static String state(Shopping_List screen) {
        // This always reads the first row, so the result only means something while a single list
        // is shown, as in the first test.
        View list = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0);
        // This joins sizeTxt and the bar's progress, for example "2" + "/3" and 66 into "2/3 66".
        return ((TextView) list.findViewById(R.id.sizeTxt)).getText() + " "
                + ((ProgressBar) list.findViewById(R.id.progressBar)).getProgress();
    }

    @Test
    public void newListItemsTicksAndRemovalAreKept() {
        ActivityController<Shopping_List> controller = start();
        Shopping_List screen = controller.get();
        assertTrue(((FrameLayout) screen.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        View fab = screen.findViewById(R.id.fab);
        // The fab hides while the new-list dialog is open, and cancelling the dialog brings it
        // back.
        fab.performClick();
        assertEquals(View.INVISIBLE, fab.getVisibility());
        ShadowDialog.getLatestDialog().cancel();
        TestData.idle();
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        // Pressing create without typing a name makes a list called "Shopping List", the name the
        // next step clicks.
        ShadowDialog.getLatestDialog().findViewById(R.id.createTxt).performClick();
        TestData.idle();
        assertEquals(View.VISIBLE, fab.getVisibility());
        // Opening the list shows its items in dRecyclerView, and each click on dAddIcon adds the
        // text then in dEditText as one item.
        row(screen, R.id.recyclerView, "Shopping List").performClick();
        for (String item : new String[] {"Milk", "Bread", "Eggs"}) {
            ((EditText) screen.findViewById(R.id.dEditText)).setText(item);
            screen.findViewById(R.id.dAddIcon).performClick();
        }
        TestData.idle();
        // The progress is checked*100/size rounded down: one of three gives 33, and two of three
        // gives 66, not 67.
        assertEquals("1/3 33", tick(screen, "Milk"));
        assertEquals("2/3 66", tick(screen, "Bread"));
        assertEquals("3/3 100", tick(screen, "Eggs"));
        // Unticking Milk brings the count back down, so the image toggles the tick rather than
        // only setting it.
        assertEquals("2/3 66", tick(screen, "Milk"));

        View remove = screen.findViewById(R.id.dRemoveIcon);
        // A long click shows dRemoveIcon and selects Eggs, and the plain click that follows adds
        // Milk to the selection.
        row(screen, R.id.dRecyclerView, "Eggs").performLongClick();
        assertEquals(View.VISIBLE, remove.getVisibility());
        row(screen, R.id.dRecyclerView, "Milk").performClick();
        remove.performClick();
        TestData.idle();
        assertEquals(View.INVISIBLE, remove.getVisibility());
        // Milk and Eggs are removed, which leaves Bread, still ticked, so the list reads 1/1 100.
        assertEquals("1/1 100", state(screen));

        // The screen is destroyed and started again, so the next checks see only what was kept.
        controller.pause().stop().destroy();
        Shopping_List again = start().get();
        assertEquals("1/1 100", state(again));
        row(again, R.id.recyclerView, "Shopping List").performClick();
        TestData.idle();
        // Bread kept its tick across the restart, so this click unticks it and the list reads 0/1
        // 0.
        assertEquals("0/1 0", tick(again, "Bread"));
    }

    @Test
    public void menuSharesRenamesAndDeletesLists() {
        // The seeded layout is this: myList holds list ids, each id maps to its name, <id>size to
        // its item count and <id>list to its item ids, and each item id maps to its text. L2 has
        // no items.
        TestData.prefs().edit().putStringSet("myList", new HashSet<>(Arrays.asList("L1", "L2")))
                .putString("L1", "Weekly").putString("L2", "Party").putInt("L1size", 2)
                .putStringSet("L1list", new HashSet<>(Arrays.asList("i1", "i2")))
                .putString("i1", "Milk").putString("i2", "Bread").commit();
        ActivityController<Shopping_List> controller = start();
        Shopping_List screen = controller.get();
        // The dot opens that row's menu, and the choice is then made by calling onMenuItemClick
        // directly.
        row(screen, R.id.recyclerView, "Weekly").findViewById(R.id.dotImageView).performClick();
        screen.onMenuItemClick(new RoboMenuItem(R.id.itemThree));
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The item ids come from a string set, whose order is not fixed, so either order is
        // accepted.
        assertTrue(text, text.equals("Weekly = Milk, Bread") || text.equals("Weekly = Bread, Milk"));

        // itemOne renames the list, and its dialog opens holding the current name.
        screen.onMenuItemClick(new RoboMenuItem(R.id.itemOne));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.editText);
        assertEquals("Weekly", name.getText().toString());
        name.setText("Daily");
        rename.findViewById(R.id.createTxt).performClick();
        TestData.idle();
        row(screen, R.id.recyclerView, "Party").findViewById(R.id.dotImageView).performClick();
        // itemTwo deletes the Party list, which was picked through its own dot.
        screen.onMenuItemClick(new RoboMenuItem(R.id.itemTwo));

        controller.pause().stop().destroy();
        Shopping_List again = start().get();
        // After the restart only the renamed list is left.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerView)).getChildCount());
        row(again, R.id.recyclerView, "Daily").findViewById(R.id.dotImageView).performClick();
        again.onMenuItemClick(new RoboMenuItem(R.id.itemTwo));
        // Once no list is left, the screen's textView becomes visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.textView).getVisibility());
    }
}
