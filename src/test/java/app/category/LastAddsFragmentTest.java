/*
 * Starts MainActivity over brochure data whose dates are offsets from today and inspects page 0,
 * whose RecyclerView holds a header at child 0 and brochure rows after it. The tests check row
 * order, countdown text, colour and picture request, search, favourite toggling with toasts, and
 * the intent a tap sends. They also cover header taps, the refresh toast, and an offline start
 * that falls back to lists saved by an earlier start.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.melvobex.currentproducts.MainActivity;
import com.melvobex.currentproducts.R;
import com.melvobex.currentproducts.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The latest brochures page (page 0 of MainActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LastAddsFragmentTest {

    /**
     * Four brochures around today: a started yesterday and ends in four days, b starts in three, c
     * started five days ago and ends today, and d ended yesterday; t is passed on as the "total"
     * extra.
     */
    private static final String BROCHURES = "'Brochures':{'tr':{"
            + "'a':{'n':'Run','s':'" + TestData.day(-1) + "','e':'" + TestData.day(4) + "','t':3},"
            + "'b':{'n':'Soon','s':'" + TestData.day(3) + "','e':'" + TestData.day(9) + "','t':4},"
            + "'c':{'n':'Runner','s':'" + TestData.day(-5) + "','e':'" + TestData.day(0) + "','t':5},"
            + "'d':{'n':'Old','s':'" + TestData.day(-9) + "','e':'" + TestData.day(-1) + "','t':6}}}";

    @Before
    public void country() {
        TestData.country("tr");
    }

    private MainActivity start(String json) {
        TestData.database("{" + json + "}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestData.idle();
        return main;
    }

    private static View page(MainActivity main) {
        // Assumes the manager's first fragment is the last adds page, page 0 of the pager.
        return main.getSupportFragmentManager().getFragments().get(0).requireView();
    }

    private static List<View> rows(MainActivity main) {
        TestData.idle();
        RecyclerView list = page(main).findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        // Starts at 1 to skip the header row at child 0.
        for (int i = 1; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newestFirstEndedLastWithCountdownsAndPictures() {
        List<View> rows = rows(start(BROCHURES));
        Context c = RuntimeEnvironment.getApplication();
        // Expected order, with matching countdown patterns, colours and keys: c ends today so it
        // shows hours, minutes or seconds, b shows days to start, and d shows Ended.
        String[] names = {"Runner", "Soon", "Run", "Old"};
        String[] dates = {"\\d+ (hours|min|sec) left", "2 days to start", "4 days left", "Ended"};
        int[] colours = {R.color.colorActive, R.color.colorSoon, R.color.colorActive, R.color.colorPassive};
        String[] keys = {"c", "b", "a", "d"};
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], text(rows.get(i), R.id.nameTxt));
            String date = text(rows.get(i), R.id.dateTxt);
            assertTrue(date, date.matches(dates[i]));
            assertEquals(ContextCompat.getColor(c, colours[i]), ((TextView) rows.get(i).findViewById(R.id.dateTxt)).getCurrentTextColor());
            // A target over the row's image view reads the Glide request attached to it; its text
            // includes the model URL built from country tr and the brochure key.
            String request = String.valueOf(new DrawableImageViewTarget(rows.get(i).findViewById(R.id.imageView)).getRequest());
            assertTrue(request, request.contains("[model=https://pictures.test/countries/tr/" + keys[i] + "/a (1).jpg,"));
        }
    }

    @Test
    public void searchFavouriteAndTap() {
        // Drops the last two closing braces of BROCHURES and adds brochure e with only t:2, so
        // ...'t':6}}} becomes ...'t':6},'e':{'t':2}}}; "RUN" then still finds only Runner and Run.
        MainActivity main = start(BROCHURES.substring(0, BROCHURES.length() - 2) + ",'e':{'t':2}}}");
        ((EditText) page(main).findViewById(R.id.editText)).setText("RUN");
        List<View> rows = rows(main);
        assertEquals(2, rows.size());
        assertEquals("Runner", text(rows.get(0), R.id.nameTxt));
        assertEquals("Run", text(rows.get(1), R.id.nameTxt));

        // Each favourite toggle shows a toast; rows are fetched again after each click since the
        // list may rebind its views.
        rows.get(1).findViewById(R.id.favoriteImageView).performClick();
        assertEquals("Run added to favourites ", ShadowToast.getTextOfLatestToast());
        ImageView favourite = rows(main).get(1).findViewById(R.id.favoriteImageView);
        assertEquals(R.drawable.ic_favorites_focus, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        assertEquals("Run removed from favourites ", ShadowToast.getTextOfLatestToast());
        favourite = rows(main).get(1).findViewById(R.id.favoriteImageView);
        assertEquals(R.drawable.ic_favorites, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        rows(main).get(1).findViewById(R.id.cardView).performClick();
        Intent brochure = shadowOf(main).getNextStartedActivity();
        assertEquals("com.melvobex.currentproducts.Brochure", brochure.getComponent().getClassName());
        // total comes from t, and key is the brochure's key in the data.
        assertEquals(3, brochure.getIntExtra("total", 0));
        assertEquals("Run", brochure.getStringExtra("name"));
        assertEquals("a", brochure.getStringExtra("key"));
    }

    /**
     * Writes a 4×4 PNG as headers/tr/a.jpg in a temporary folder and points the "url" preference
     * there, so the header picture loads from disk. The click listener appears only later, so the
     * loop polls up to 50 × 100 ms.
     */
    private MainActivity header(String link) throws Exception {
        File dir = Files.createTempDirectory("pictures").toFile();
        new File(dir, "headers/tr").mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "headers/tr/a.jpg"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TestData.prefs().edit().putString("url", "file://" + dir).commit();
        MainActivity main = start("'Headers':{'tr':{'a':'" + link + "'}}," + BROCHURES);
        View header = ((RecyclerView) page(main).findViewById(R.id.recyclerView)).getChildAt(0);
        for (int i = 0; i < 50 && !header.hasOnClickListeners(); i++) {
            Thread.sleep(100);
            TestData.idle();
        }
        header.performClick();
        return main;
    }

    @Test
    public void headerOpensLinkOrShowsText() throws Exception {
        // A web address is opened with ACTION_VIEW; plain text starts nothing and is shown as a
        // toast instead.
        Intent link = shadowOf(header("https://offers.test/week")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://offers.test/week", link.getDataString());
        assertNull(shadowOf(header("Call 444")).getNextStartedActivity());
        assertEquals("Call 444", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshToastAndOfflineStartFromSavedLists() throws Exception {
        TestData.database("{" + BROCHURES + "}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestData.idle();
        View refresh = page(controller.get()).findViewById(R.id.refreshLayout);
        // The refresh shows "Refreshed"; the later pull is followed by destroy, and the count of 1
        // shows that pull produced no second toast.
        TestData.refresh(refresh);
        assertEquals("Refreshed", ShadowToast.getTextOfLatestToast());
        TestData.pull(refresh);
        controller.pause().stop().destroy();
        TestData.idle();
        assertEquals(1, ShadowToast.shownToastCount());

        Context c = RuntimeEnvironment.getApplication();
        // Second start in the same test: no network and a broken database, so the four rows come
        // from lists the first activity saved, in the same order.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<View> rows = rows(start("'broken'"));
        assertEquals(4, rows.size());
        assertEquals("Runner", text(rows.get(0), R.id.nameTxt));
        assertEquals("Old", text(rows.get(3), R.id.nameTxt));
        assertEquals("Ended", text(rows.get(3), R.id.dateTxt));
    }
}
