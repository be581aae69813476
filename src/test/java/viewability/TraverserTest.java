/*
 * Tests the viewability traversers against real views under Robolectric. The visitor lambda
 * records each view and the traverser passed with it, in call order, and the tests compare those
 * lists. ChildViewTraverser is checked for the order it visits children and for the on-screen
 * rects it gives. RootViewTraverser is checked for which root views of tracked items it visits and
 * for the traverser it hands on with them.
 */
package viewability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import registry.TrackerRegistry;
import session.TrackedItem;
import walker.ViewVisitor;

/** The traversers' order, the roots they pick and the rects they give. */
@RunWith(RobolectricTestRunner.class)
public class TraverserTest {

    private final List<View> visited = new ArrayList<>();
    private final List<ViewTraverser> passed = new ArrayList<>();
    private final ViewVisitor visitor = (v, t, r) -> {
        visited.add(v);
        passed.add(t);
    };

    @Before
    public void reset() {
        // The registry is a shared static, so a fresh one before each test keeps items tracked in
        // one test out of the next.
        TrackerRegistry.instance = new TrackerRegistry();
    }

    private static View child(FrameLayout parent, float z) {
        View v = new View(parent.getContext());
        v.setZ(z);
        parent.addView(v);
        return v;
    }

    @Test
    public void childrenGoByZThenIndex() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // The children are added in the order a, b, c, d, with z values 2, 1, 2, 1.
        View a = child(parent, 2), b = child(parent, 1), c = child(parent, 2), d = child(parent, 1);
        ChildViewTraverser traverser = new ChildViewTraverser();
        traverser.traverse(parent, null, visitor, true);
        // With the flag true, lower z comes first and equal z keeps the add order: b and d at 1,
        // then a and c at 2.
        assertEquals(List.of(b, d, a, c), visited);
        visited.clear();
        traverser.traverse(parent, null, visitor, false);
        // With the flag false, the children come in index order and z is not used.
        assertEquals(List.of(a, b, c, d), visited);
        visited.clear();
        traverser.traverse(a, null, visitor, true);
        // A plain View has no children, so nothing is visited.
        assertEquals(0, visited.size());
    }

    @Test
    public void childRectIsOnScreenWithOwnSize() {
        FrameLayout content = window();
        View v = new View(content.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(30, 40);
        // The view is 30 by 40 and placed 10 right and 20 down inside content; content is then
        // shifted 5 to the right by translation.
        params.setMargins(10, 20, 0, 0);
        content.addView(v, params);
        content.setTranslationX(5);
        // Running the main looper lets layout happen, so the view has its position and size.
        shadowOf(Looper.getMainLooper()).idle();
        ChildViewTraverser traverser = new ChildViewTraverser();
        // x is the 10 margin plus the 5 translation, which gives 15, so the parent's translation
        // counts; y is the 20 margin alone.
        assertEquals("{\"x\":15,\"y\":20,\"width\":30,\"height\":40}", traverser.getRect(v).toString());
        // A null view gives an all-zero rect rather than an exception.
        assertEquals("{\"x\":0,\"y\":0,\"width\":0,\"height\":0}", traverser.getRect(null).toString());
    }

    private static FrameLayout window() {
        // Each call builds a new activity, so each content view has its own window and root.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        return content;
    }

    @Test
    public void rootsAreVisibleAndDistinct() {
        FrameLayout shown = window();
        View gone = child(window(), 0);
        gone.setVisibility(View.GONE);
        FrameLayout faded = window();
        faded.setAlpha(0);
        // Two tracked views sit in the shown window, one is itself GONE, and one sits in a window
        // whose content has alpha 0.
        for (View v : new View[] {child(shown, 0), child(shown, 0), gone, child(faded, 0)}) {
            TrackerRegistry.instance.add(new TrackedItem(v));
        }
        ViewTraverser delegate = new ChildViewTraverser();
        RootViewTraverser traverser = new RootViewTraverser(delegate);
        traverser.traverse(null, new JSONObject(), visitor, true);
        // Only the shown window's root is visited, and only once, though two tracked views lead to
        // it. The windows of the GONE view and of the transparent content give nothing.
        assertEquals(List.of(shown.getRootView()), visited);
        // The visitor receives the delegate as the traverser for the root, not the
        // RootViewTraverser itself.
        assertSame(delegate, passed.get(0));
        // RootViewTraverser gives an all-zero rect even for a shown view.
        assertEquals("{\"x\":0,\"y\":0,\"width\":0,\"height\":0}", traverser.getRect(shown).toString());
    }
}
