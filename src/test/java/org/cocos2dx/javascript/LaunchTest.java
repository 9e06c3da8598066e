/*
 * Checks what AppActivity does across its lifecycle and intents. This covers the window flag and
 * first view after launch, the foreground flag and voice events sent to the scripts on launch and
 * pause, and the back-key exit confirmation. It also covers the one-time roomID and clubID launch
 * extras and the screenshot lock. Each test builds its own activity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchKeepsScreenOnShowsGameAndStartsVoice() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();

        // setup runs create through resume, so the keep-screen-on flag must already be set by
        // then.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Event codes 0 and 7 are expected after launch and 6 after pause, each with an empty room
        // and user.
        assertTrue(Game.scripts().contains("controller.onYouMeEvent(\"\", 0,0,\"\")"));
        assertTrue(AppActivity.isForeground);
        assertTrue(Game.scripts().contains("controller.onYouMeEvent(\"\", 7,0,\"\")"));

        // isForeground is static, read through the class rather than the instance.
        controller.pause();
        assertFalse(AppActivity.isForeground);
        assertTrue(Game.scripts().contains("controller.onYouMeEvent(\"\", 6,0,\"\")"));
    }

    @Test
    public void backTwiceWithinThreeSecondsFinishes() {
        AppActivity activity = Game.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press is consumed, since onKeyDown returns true, and only shows the toast
        // asking for one more press.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("如要退出，请再按一次", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Three simulated seconds let the window lapse, so the next press counts as a first press
        // again and does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());

        // A press straight after is inside the window and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchValuesGivenOnceThenEmptyAndTakenAgainOnReentry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("roomID", "123456").putExtra("clubID", "88");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        // Each getter returns its extra once and an empty string after that.
        assertEquals("123456", AppActivity.getRoomID());
        assertEquals("", AppActivity.getRoomID());
        assertEquals("88", AppActivity.getClubID());
        assertEquals("", AppActivity.getClubID());

        // A new intent carrying only roomID gives that value, while clubID, absent from it, reads
        // as empty.
        controller.newIntent(new Intent().putExtra("roomID", "654321"));
        assertEquals("654321", AppActivity.getRoomID());
        assertEquals("", AppActivity.getClubID());
    }

    @Test
    public void screenshotLockSetsAndClearsSecureFlag() {
        AppActivity activity = Game.launch();
        // true sets FLAG_SECURE on the window, and false clears just that bit.
        AppActivity.setScreenShootForbidden(true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        AppActivity.setScreenShootForbidden(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
