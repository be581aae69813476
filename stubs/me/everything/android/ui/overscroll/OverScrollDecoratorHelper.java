// Working replacement for the overscroll-decor library's helper: a list dragged past its ends follows and springs back.
package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {
    private static final float DAMPING = 0.5f;

    /** orientation: 0 vertical, 1 horizontal. */
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        // Any orientation other than 1 is treated as vertical, and nothing is returned; the
        // library's helper instead returns its decorator and throws IllegalArgumentException for
        // an unknown orientation.
        recyclerView.addOnItemTouchListener(new Bounce(recyclerView, orientation == 1));
    }

    private static class Bounce implements RecyclerView.OnItemTouchListener {
        private final RecyclerView view;
        private final boolean horizontal;
        private final int touchSlop;
        private float start;
        private float sign;

        Bounce(RecyclerView view, boolean horizontal) {
            this.view = view;
            this.horizontal = horizontal;
            touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        }

        // Raw screen coordinates, as the list itself moves under the finger.
        private float pos(MotionEvent e) {
            return horizontal ? e.getRawX() : e.getRawY();
        }

        private boolean canScroll(int direction) {
            return horizontal ? view.canScrollHorizontally(direction) : view.canScrollVertically(direction);
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                start = pos(e);
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float d = pos(e) - start;
                // Takes over only a drag beyond the start or end; taps and normal scrolls stay with the list.
                if (Math.abs(d) > touchSlop && !canScroll(d > 0 ? -1 : 1)) {
                    sign = Math.signum(d);
                    start = pos(e);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float offset = (pos(e) - start) * DAMPING;
                if (offset * sign < 0) offset = 0;
                if (horizontal) view.setTranslationX(offset);
                else view.setTranslationY(offset);
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                    || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                if (horizontal) view.animate().translationX(0);
                else view.animate().translationY(0);
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
