/*
 * Checks AppActivity's permission flow against Robolectric's shadow activity. It covers what
 * permissionRequest asks for by type until the permissions are granted, and which explanation
 * dialog a denial shows for each request code. It also checks that the dialog's button opens the
 * app's settings page, that call waits for CALL_PHONE, and the notification check with its
 * settings screens. Last is the battery-optimisation request chosen by device brand. Results are
 * read from the shadow's last requested permission or next started intent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch() {
        activity = Game.launch();
        shadow = shadowOf(activity);
    }

    @Test
    public void permissionRequestAsksWhileDeniedAndPassesOnceGranted() {
        AppActivity.permissionRequest();
        // The no-argument form requests six permissions in one batch.
        assertEquals(6, shadow.getLastRequestedPermission().requestedPermissions.length);

        // Type 0 asks for coarse and then fine location, and returns false while they are denied.
        assertFalse(AppActivity.permissionRequest(0));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);

        shadow.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Once both are granted, type 0 returns true; type 4 returns false and asks for
        // RECORD_AUDIO first.
        assertTrue(AppActivity.permissionRequest(0));
        assertFalse(AppActivity.permissionRequest(4));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void deniedAnswerOpensThatTypesDialogWhoseButtonOpensSettings() {
        // Each pair is a request code and a word its denial dialog must contain: 10002 location
        // (定位), 10005 phone state, 10003 storage and 10004 recording.
        String[][] answers = {{"10002", "定位"}, {"10005", "手机状态"}, {"10003", "存储权限"}, {"10004", "录音"}};
        for (String[] answer : answers) {
            // -1 is PackageManager.PERMISSION_DENIED for the single permission.
            activity.onRequestPermissionsResult(Integer.parseInt(answer[0]), new String[]{"p"}, new int[]{-1});
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(answer[1], shadowOf(dialog).getMessage().toString().contains(answer[1]));
        }

        // The latest dialog, the one for 10004, has its positive button pressed, which opens the
        // details settings page for this package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
    }

    @Test
    public void callAsksForPermissionThenCalls() {
        AppActivity.call("10086");
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Clears earlier started intents, so the null check below shows that a denial starts
        // nothing.
        shadow.clearNextStartedActivities();

        // A denied result for request code 10001 starts no call.
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CALL_PHONE}, new int[]{-1});
        assertNull(shadow.getNextStartedActivity());

        shadow.grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted and a result of 0 (granted), the number given to call
        // earlier is dialled with ACTION_CALL and a tel: Uri.
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void notificationsCheckedAndRightSettingsScreenOpened() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // By this point the developer-default channel exists, named 棋牌通知.
        assertTrue(AppActivity.checkNotifaction(activity));
        assertEquals("棋牌通知", manager.getNotificationChannel("developer-default").getName().toString());
        AppActivity.gotoNotificationSetting(activity);
        // With notifications on and the channel enabled, no settings screen opens.
        assertNull(shadow.getNextStartedActivity());

        // A channel set to IMPORTANCE_NONE leads to that channel's settings screen.
        manager.getNotificationChannel("developer-default").setImportance(NotificationManager.IMPORTANCE_NONE);
        AppActivity.gotoNotificationSetting(activity);
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, shadow.getNextStartedActivity().getAction());

        // With app notifications off the check fails and the app-level screen opens for this
        // package, even though the channel is still muted.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(AppActivity.checkNotifaction(activity));
        AppActivity.gotoNotificationSetting(activity);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void batteryOptimisationOpensBrandScreenOrStandardRequest() {
        ShadowBuild.setBrand("Xiaomi");
        assertTrue(AppActivity.isXiaomi());
        // Optimisations are not ignored at first, so the request goes ahead.
        assertFalse(AppActivity.isIgnoringBatteryOptimizations());
        AppActivity.requestIgnoreBatteryOptimizations();
        // With isXiaomi true, a component in that package is opened instead of the standard
        // request.
        assertEquals("com.miui.securitycenter", shadow.getNextStartedActivity().getComponent().getPackageName());

        ShadowBuild.setBrand("google");
        // Any other brand gets ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS with a package: Uri for
        // this app.
        AppActivity.requestIgnoreBatteryOptimizations();
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + activity.getPackageName(), request.getDataString());

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        assertTrue(AppActivity.isIgnoringBatteryOptimizations());
        // Once optimisations are ignored for the package, the request starts nothing.
        AppActivity.requestIgnoreBatteryOptimizations();
        assertNull(shadow.getNextStartedActivity());
    }
}
