/*
 * Checks the view helpers of GUIHandler under Robolectric. The text-cell builders set centring, a
 * single ellipsized line, the given typeface and, for one of them, a background. The marquee
 * helper turns an ellipsized view into an endlessly scrolling, selected one. The EditText touch
 * helper asks the parent to stop intercepting touches only for the view whose id matches the id it
 * was given. One handler, built from the test Application, serves both tests.
 */
package com.lanlenia.thehub.commongui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GUIHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final GUIHandler gui = new GUIHandler(app);

    @Test
    public void builtTextViewsAreCenteredSingleLineAndEllipsized() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(120, 40);
        TextView cell = gui.createTextviewWithAttributes("Cardiology", params, Typeface.MONOSPACE);
        assertEquals("Cardiology", cell.getText().toString());
        assertEquals(Gravity.CENTER, cell.getGravity());
        assertEquals(1, cell.getMaxLines());
        assertEquals(TextUtils.TruncateAt.END, cell.getEllipsize());
        assertSame(Typeface.MONOSPACE, cell.getTypeface());
        // assertSame proves the builder attaches the caller's LayoutParams object itself rather
        // than a copy.
        assertSame(params, cell.getLayoutParams());
        assertNotNull(cell.getBackground());

        TextView plain = gui.createTextviewWithoutBackGround("Pune", Typeface.SERIF);
        assertEquals(TextUtils.TruncateAt.END, plain.getEllipsize());
        assertNull(plain.getBackground());

        gui.setHorizontalScrollToTextview(plain);
        assertEquals(TextUtils.TruncateAt.MARQUEE, plain.getEllipsize());
        // A repeat limit of -1 means the marquee repeats forever, and a TextView marquee only runs
        // while the view is selected, which is why selection is asserted too.
        assertEquals(-1, plain.getMarqueeRepeatLimit());
        assertTrue(plain.isSelected());
    }

    @Test
    public void touchedEditTextHoldsParentScrollUntilReleased() {
        // Records, in call order, every value passed to requestDisallowInterceptTouchEvent by the
        // child views.
        final List<Boolean> disallow = new ArrayList<>();
        FrameLayout parent = new FrameLayout(app) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean value) {
                disallow.add(value);
                super.requestDisallowInterceptTouchEvent(value);
            }
        };
        EditText watched = new EditText(app);
        // Id 7 matches the id given to the touch helper below, while the other view keeps the
        // default id, so its touches must be ignored even though it gets the same listener.
        watched.setId(7);
        EditText other = new EditText(app);
        parent.addView(watched);
        parent.addView(other);
        gui.setTouchlistnerTOEditext(watched, 7);
        gui.setTouchlistnerTOEditext(other, 7);

        // The touch helper also switches off long clicks on the view.
        assertFalse(watched.isLongClickable());
        touch(other, MotionEvent.ACTION_DOWN);
        assertTrue(disallow.isEmpty());
        touch(watched, MotionEvent.ACTION_DOWN);
        touch(watched, MotionEvent.ACTION_UP);
        // The watched view's DOWN and UP leave two true requests followed by a single false, so
        // the parent is barred from intercepting until the finger lifts.
        assertEquals(Arrays.asList(true, true, false), disallow);
    }

    private static void touch(EditText view, int action) {
        // The arguments are down time 0, event time 0, the action, x 1, y 1 and meta state 0.
        // dispatchTouchEvent passes the event to the view's OnTouchListener before the view's own
        // handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }
}
