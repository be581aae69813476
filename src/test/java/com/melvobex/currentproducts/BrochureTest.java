/*
 * Robolectric tests for the Brochure activity, which is started with total, name and key extras.
 * They read back what the activity shows: the image requests of its pages, the size of crops at
 * the current ratio, and which controls are visible. They also check the preferences and intents
 * it leaves behind. The start helper builds the activity, page reads a row's image request, crop
 * measures a cut of a fixed square bitmap, and modes encodes control visibility. The country set
 * before each test goes into every page URL, and the stored ratio carries over from one start to
 * the next.
 */
package com.melvobex.currentproducts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.gms.ads.AdView;
import com.melvobex.currentproducts.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/** Brochure: its pages, the crop ratio cycle and its keeping, crop mode and sharing the crop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BrochureTest {

    /**
     * Runs before every test, so each page URL is built under the tr country path.
     */
    @Before
    public void setUp() {
        TestData.country("tr");
    }

    /**
     * Runs the activity through create, start and resume but does not run queued work, so callers
     * that read loaded views call TestData.idle themselves.
     */
    private static ActivityController<Brochure> start(int total) {
        Intent intent = new Intent().putExtra("total", total).putExtra("name", "A101").putExtra("key", "k1");
        return Robolectric.buildActivity(Brochure.class, intent).setup();
    }

    private static String page(Brochure brochure, int row) {
        RecyclerView pages = brochure.findViewById(R.id.recyclerView);
        ImageView image = (ImageView) pages.getChildAt(row);
        return String.valueOf(new DrawableImageViewTarget(image).getRequest());
    }

    /** The crop of a 600x600 bitmap with the ratio now set, as "width:height". */
    private static String crop(Brochure brochure) {
        // The source is square, so the widest crop follows from the ratio alone: 2:3 gives
        // 400x600, 3:2 gives 600x400 and 1:1 gives 600x600.
        CropImageView cropper = brochure.findViewById(R.id.cropImageView);
        cropper.setImageBitmap(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        Bitmap cropped = cropper.getCroppedImage();
        return cropped.getWidth() + ":" + cropped.getHeight();
    }

    @Test
    public void showsPagesOneToTotalAndTheName() {
        Brochure brochure = start(3).get();
        TestData.idle();
        assertEquals("A101", ((TextView) brochure.findViewById(R.id.titleTxt)).getText().toString());
        assertTrue(((FrameLayout) brochure.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        assertEquals(3, ((RecyclerView) brochure.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Page i-1 must request image "a (i).jpg" under the brochure key; the page string is the
        // failure message, so a mismatch shows the actual request.
        for (int i = 1; i <= 3; i++)
            assertTrue(page(brochure, i - 1), page(brochure, i - 1)
                    .contains("[model=https://pictures.test/countries/tr/k1/a (" + i + ").jpg,"));

        // A total of 0 still yields one page, which requests a (1).jpg.
        Brochure single = start(0).get();
        assertEquals(1, ((RecyclerView) single.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(page(single, 0).contains("/k1/a (1).jpg,"));
    }

    @Test
    public void ratioCyclesAndIsKeptForTheNextStart() {
        // The controller is kept so the activity can later be paused, stopped and destroyed before
        // the stored ratio is checked.
        ActivityController<Brochure> controller = start(1);
        Brochure brochure = controller.get();
        View rotate = brochure.findViewById(R.id.rotateImageView);
        // The first start uses 2:3, so the 600x600 source crops to 400x600. Each click moves on
        // through 3:2, 1:1 and back to 2:3.
        assertEquals("400:600", crop(brochure));
        rotate.performClick();
        assertEquals("600:400", crop(brochure));
        rotate.performClick();
        assertEquals("600:600", crop(brochure));
        rotate.performClick();
        assertEquals("400:600", crop(brochure));
        // The fourth click leaves 3:2 set, which must be what the teardown below stores.
        rotate.performClick();
        controller.pause().stop().destroy();
        // The ratio is stored as two integers, 3 and 2, under aspectRatioX and aspectRatioY.
        assertEquals(3, TestData.prefs().getInt("aspectRatioX", 0));
        assertEquals(2, TestData.prefs().getInt("aspectRatioY", 0));
        // A fresh activity reads the stored 3:2 ratio, so its crop of the square is 600x400.
        assertEquals("600:400", crop(start(1).get()));
    }

    @Test
    public void cropModeLoadsTheSnapshotAndCancelReturns() throws InterruptedException {
        Brochure brochure = start(2).get();
        CropImageView cropper = brochure.findViewById(R.id.cropImageView);
        brochure.findViewById(R.id.cropIcon).performClick();
        // In crop mode rotate, cropper, cancel and share are visible, while back and the crop icon
        // are gone.
        assertEquals("VVVVGG", modes(brochure));
        // The snapshot reaches the cropper asynchronously. This polls up to 250 times, sleeping 20
        // ms each time (about 5 s in all), and runs queued main-thread work until a crop exists.
        for (int i = 0; i < 250 && cropper.getCroppedImage() == null; i++) {
            Thread.sleep(20);
            TestData.idle();
        }
        assertNotNull(cropper.getCroppedImage());

        // Cancel restores normal mode and also clears the cropper, so it has nothing to crop.
        brochure.findViewById(R.id.cancelTxt).performClick();
        assertEquals("GGGGVV", modes(brochure));
        assertNull(cropper.getCroppedImage());
    }

    @Test
    public void shareWritesTheCropAndSendsIt() {
        Brochure brochure = start(1).get();
        // One click sets 3:2 before crop mode begins, so the saved crop must keep that ratio.
        brochure.findViewById(R.id.rotateImageView).performClick();
        brochure.findViewById(R.id.cropIcon).performClick();
        ((CropImageView) brochure.findViewById(R.id.cropImageView))
                .setImageBitmap(Bitmap.createBitmap(500, 700, Bitmap.Config.ARGB_8888));
        // Share writes the crop to a file and sends it in one step.
        brochure.findViewById(R.id.shareTxt).performClick();

        Bitmap saved = BitmapFactory.decodeFile(new File(brochure.getFilesDir(), "images/my_images.jpg").getPath());
        // Checks 3:2 exactly through cross-multiplication; for example, 480x320 gives 960 on both
        // sides.
        assertEquals(saved.getWidth() * 2, saved.getHeight() * 3);
        Intent sent = shadowOf(brochure).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The stream is a content URI from the FileProvider authority, pointing at the file
        // written under the images folder.
        assertEquals(Uri.parse("content://com.melvoBex.FileProvider/images/my_images.jpg"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant is needed so the receiving app can open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("GGGGVV", modes(brochure));
    }

    /** V or G for rotate, cropper, cancel, share, back and crop icon. */
    private static String modes(Brochure brochure) {
        // Builds one letter per control, in the order of the id array below.
        StringBuilder modes = new StringBuilder();
        for (int id : new int[] {R.id.rotateImageView, R.id.cropImageView, R.id.cancelTxt, R.id.shareTxt,
                R.id.backIcon, R.id.cropIcon})
            modes.append(brochure.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G');
        return modes.toString();
    }
}
