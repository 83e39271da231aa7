/*
 * Shows each dialog on a plain Activity and drives its buttons, back key and touches directly.
 * ErrorDialog is checked for which buttons each type shows and whether a click closes it or runs
 * the listener. The button setters are checked to close the dialog before running the new
 * listener. NoFunDialog and ProgressDialg are checked for closing and staying open, and
 * youji_share_delete for network and login gating, the shared screenshot and the delete callback.
 * A single counter, clicks, records listener runs and is fresh for each test because JUnit builds
 * a new instance per test.
 */
package com.lanbetro.tv.Carcam.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.AppTest;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.ui.share.dialogfragment.youji_share_delete;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.NoFunDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTest {
    private Activity activity;
    private final AtomicInteger clicks = new AtomicInteger();
    private final View.OnClickListener count = v -> clicks.incrementAndGet();

    @Before
    public void host() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Every dialog made here is given the counting listener and shown at once.
     */
    private ErrorDialog error(int type) {
        ErrorDialog d = new ErrorDialog(activity, "message", type, count);
        d.show();
        return d;
    }

    @Test
    public void errorDialogButtonsFollowItsType() {
        // Type 0 hides the first button, and the third button closes the dialog.
        ErrorDialog d = error(0);
        assertEquals(View.GONE, d.getBtn_1().getVisibility());
        d.getBtn_3().performClick();
        assertFalse(d.isShowing());

        // With type 1, the first button runs the listener and keeps the dialog open, and the
        // second button closes it.
        d = error(1);
        d.getBtn_1().performClick();
        assertEquals(1, clicks.get());
        assertTrue(d.isShowing());
        d.getBtn_2().performClick();
        assertFalse(d.isShowing());

        // Type 2 hides the third button, and the back key closes the dialog.
        d = error(2);
        assertEquals(View.GONE, d.getBtn_3().getVisibility());
        d.onBackPressed();
        assertFalse(d.isShowing());

        // With type 3, the third button runs the listener (clicks reaches 2) and leaves the dialog
        // open.
        d = error(3);
        d.getBtn_3().performClick();
        assertEquals(2, clicks.get());
        assertTrue(d.isShowing());
        assertEquals("message", ((TextView) d.findViewById(R.id.dialog_login_tv_1)).getText().toString());

        // Without a listener, the type 3 button closes the dialog instead.
        d = new ErrorDialog(activity, "message", 3);
        d.show();
        d.getBtn_3().performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void errorDialogSetListenersCloseThenRun() {
        for (int button = 1; button <= 3; button++) {
            ErrorDialog d = error(1);
            // Fails if the dialog is still open when the listener runs, which proves each setter
            // closes the dialog first. clicks then rises to 1, 2 and 3 across the passes.
            View.OnClickListener check = v -> {
                assertFalse(d.isShowing());
                clicks.incrementAndGet();
            };
            if (button == 1)
                d.setBtn1Listener(check);
            else if (button == 2)
                d.setBtn2Listener(check);
            else
                d.setBtn3Listener(check);
            (button == 1 ? d.getBtn_1() : button == 2 ? d.getBtn_2() : d.getBtn_3()).performClick();
            assertEquals(button, clicks.get());
        }
    }

    @Test
    public void noFunDialogClosesOnItsButton() {
        NoFunDialog d = new NoFunDialog(activity);
        d.show();
        assertTrue(d.isShowing());
        d.findViewById(R.id.closeBtn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void progressDialogStaysAndRetitles() {
        ProgressDialg d = new ProgressDialg(activity, "Loading");
        d.show();
        TextView title = (TextView) d.findViewById(R.id.title);
        assertEquals("Loading", title.getText().toString());
        d.onBackPressed();
        // An outside touch at (-10, -10), beyond the dialog's bounds. Like the back key before it,
        // it must not close the dialog.
        d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(d.isShowing());
        d.setTitle("Saving");
        assertEquals("Saving", title.getText().toString());
    }

    /**
     * The raw value is set before show(), and the looper is idled so the fragment transaction runs
     * and getDialog() exists.
     */
    private youji_share_delete share() {
        youji_share_delete d = new youji_share_delete();
        d.setDataRaw("20261217081500");
        d.show(activity.getFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void shareNeedsNetworkThenLogin() {
        // Without a network the share button shows the error_internet toast. With Wi-Fi but no
        // login it shows noLogin. In both cases the dialog stays open and no activity starts.
        youji_share_delete d = share();
        d.getDialog().findViewById(R.id.share).performClick();
        assertEquals(activity.getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(d.getDialog().isShowing());

        wifi("home");
        d.getDialog().findViewById(R.id.share).performClick();
        assertEquals(activity.getString(R.string.noLogin), ShadowToast.getTextOfLatestToast());
        assertTrue(d.getDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheScreenshotAndDeleteHandsTheEntryOn() {
        wifi("home");
        new PreferencesUtil(app).setBoolean("isLogined", true);
        youji_share_delete d = share();
        // Logged in and on Wi-Fi, sharing starts a chooser around an image/png send. The png sits
        // in IMAGE_PDF_IMG_SD_PATH named after the raw value, and the dialog is dismissed.
        d.getDialog().findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "20261217081500.png"), png);
        assertTrue(png.length() > 0);
        assertNull(d.getDialog());

        d = share();
        d.setPosition(2);
        // The callback stores position × 100 plus the raw value's length. With position 2 and the
        // 14-character raw value set in share(), that gives 2 × 100 + 14 = 214.
        d.setDeleteYoujiCallBack((position, raw) -> clicks.set(position * 100 + raw.length()));
        d.getDialog().findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(d.getDialog());
        assertEquals(214, clicks.get());
    }
}
