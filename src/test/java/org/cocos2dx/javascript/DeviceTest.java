/*
 * Exercises AppActivity's static device queries against Robolectric shadows, each test starting
 * from a freshly launched activity. Tests set a shadow service's state and read it back through
 * AppActivity. They cover device info and the emulator check, network and signal-level bands,
 * battery, location updates until destruction, clipboard, APK download and install, version and
 * signature, installed-app matching, vibration and picture saving. Several readers are called only
 * after initDeviceInfo.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private AppActivity activity;

    @Before
    public void launch() {
        activity = Game.launch();
    }

    @Test
    public void deviceInfoAndEmulatorAndSensorChecks() throws Exception {
        // initDeviceInfo returns JSON text whose brand comes from Build, and whose sdkVersion the
        // test expects to be 35.
        JSONObject info = new JSONObject(AppActivity.initDeviceInfo());
        assertEquals(android.os.Build.BRAND, info.getString("brand"));
        assertEquals(35, info.getInt("sdkVersion"));
        // getDeviceInfo must return the same text that a second initDeviceInfo builds while the
        // device is unchanged.
        assertEquals(AppActivity.initDeviceInfo(), AppActivity.getDeviceInfo());

        assertFalse(AppActivity.isVirtualMachine());
        // Changing only the product name flips the result, so the product alone is enough for
        // isVirtualMachine to report true.
        ShadowBuild.setProduct("sdk_gphone64");
        assertTrue(AppActivity.isVirtualMachine());

        // With no sensors registered isNoSensor is true; registering a single accelerometer is
        // enough to make it false.
        assertTrue(AppActivity.isNoSensor());
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertFalse(AppActivity.isNoSensor());
    }

    @Test
    public void networkTypeAndWifiLevelBands() {
        AppActivity.initDeviceInfo();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected active TYPE_WIFI network maps to net type 1; the mobile case below maps to
        // 2.
        assertEquals(1, AppActivity.getNetType());

        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each pair is an RSSI and its expected level, tested on both sides of every boundary. -50
        // gives 4 but -51 gives 3, -70 gives 3 but -71 gives 2, -80 gives 2 but -81 gives 1, and
        // -100 gives 1 but -101 gives 0.
        int[][] bands = {{-50, 4}, {-51, 3}, {-70, 3}, {-71, 2}, {-80, 2}, {-81, 1}, {-100, 1}, {-101, 0}};
        for (int[] band : bands) {
            shadowOf(wifi.getConnectionInfo()).setRssi(band[0]);
            assertEquals("rssi " + band[0], band[1], AppActivity.getNetLevel());
        }

        // With no active network, both the type and the level report -1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(-1, AppActivity.getNetType());
        assertEquals(-1, AppActivity.getNetLevel());

        // this SDK has no ConnectivityManager.setMobileDataEnabled: the state stays as it was
        AppActivity.setMobileDataEnabled(true);
        assertFalse(AppActivity.isMobileDataEnabled());
    }

    @Test
    public void mobileSignalLevelBands() {
        AppActivity.initDeviceInfo();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is an LTE RSRP in dBm and its expected level. -85 gives 4, -86 to -90 give 3,
        // -91 to -100 give 2, and both -101 and -111 give 1, so unlike the Wi-Fi bands there is no
        // 0 here.
        int[][] bands = {{-85, 4}, {-86, 3}, {-90, 3}, {-91, 2}, {-100, 2}, {-101, 1}, {-110, 1}, {-111, 1}};
        for (int[] band : bands) {
            CellInfo cell = CellInfoLteBuilder.newBuilder()
                    .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(band[0]).build()).build();
            shadowOf(telephony).setAllCellInfo(Collections.singletonList(cell));
            // A default SignalStrength is set on every pass, leaving the cell's RSRP as the only
            // value that changes between passes.
            shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
            assertEquals("dbm " + band[0], band[1], AppActivity.getSingnalLevel());
        }
        // With no Wi-Fi network set, the type is 2 and getNetLevel gives 1, the same level as the
        // last cell reading of -111.
        assertEquals(2, AppActivity.getNetType());
        assertEquals(1, AppActivity.getNetLevel());
    }

    @Test
    public void batteryLevelFromBroadcastAndBatteryManager() {
        // Level 30 of scale 50 becomes 60, that is level * 100 / scale.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30).putExtra("scale", 50));
        // The receiver runs only when the main looper idles, so the field is read after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, AppActivity.batteryLevel);

        AppActivity.initDeviceInfo();
        BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // After initDeviceInfo, getBatteryLevel returns the BatteryManager capacity property, 80
        // here, not the 60 stored by the broadcast.
        assertEquals(80, AppActivity.getBatteryLevel());
    }

    @Test
    public void locationFromLastKnownAndEachNewFixUntilDestroyed() {
        // A second activity is built here so that this test can pause, stop and destroy it itself.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        LocationManager locations = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both GPS and network providers off the service counts as disabled, and enabling GPS
        // alone turns it on.
        assertFalse(AppActivity.isLocServiceEnable());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.0);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertTrue(AppActivity.isLocServiceEnable());
        // startLocation sends the last known fix at once, as setLocation with an empty first
        // argument followed by latitude and longitude.
        AppActivity.startLocation();
        assertTrue(Game.scripts().contains("controller.setLocation(\"\", 22.5,114.0)"));

        fix.setLatitude(23.0);
        // Each new fix from the provider is sent again, here with latitude 23.0.
        shadowOf(locations).simulateLocation(fix);
        assertTrue(Game.scripts().contains("controller.setLocation(\"\", 23.0,114.0)"));

        // Destroying the activity must unregister its location listener, which the empty listener
        // list shows once the looper has idled.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void clipboardCopyAndPaste() {
        // An empty clipboard pastes as an empty string, not null.
        assertEquals("", AppActivity.paste());
        AppActivity.copy("abc");
        assertEquals("abc", AppActivity.paste());
    }

    @Test
    public void apkDownloadPercentAndInstall() {
        AppActivity.downloadApk("https://example.org/game.apk");
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // downloadId is the instance field holding the ID of the queued download, used here to
        // look up its request.
        DownloadManager.Request request = shadowOf(downloads).getRequest(activity.downloadId);
        // The request writes to qipai.apk in the public Downloads folder.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "qipai.apk");
        assertEquals(android.net.Uri.fromFile(target), shadowOf(request).getDestination());

        shadowOf(request).setTotalSize(2000);
        shadowOf(request).setBytesSoFar(500);
        // 500 of 2000 bytes gives 500 * 100 / 2000 = 25.
        assertEquals(25, AppActivity.getDownloadPercent());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast, with the request marked successful, makes the activity start
        // an ACTION_VIEW intent with the package-archive MIME type.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void appVersionAndSignature() throws Exception {
        assertEquals("1.0", AppActivity.getAppVersion());
        // getAppSignature must return the Base64, without line breaks, of the SHA-1 digest of the
        // signature's bytes.
        byte[] certificate = {0x30, 0x0a, 0x55};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.NO_WRAP),
                AppActivity.getAppSignature());
    }

    @Test
    public void cheatAppsMatchedByNameOrPackage() {
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.example.helper";
        cheat.applicationInfo = new ApplicationInfo();
        cheat.applicationInfo.packageName = cheat.packageName;
        cheat.applicationInfo.nonLocalizedLabel = "超级变速齿轮";
        shadowOf(activity.getPackageManager()).installPackage(cheat);

        // The text before ':' is found inside the installed app's label 超级变速齿轮, so this matches
        // even though the package differs.
        assertTrue(AppActivity.compareCheatApp("变速齿轮:com.other"));
        // This one matches on the package name alone, since 外挂 is not in the label.
        assertTrue(AppActivity.compareCheatApp("外挂:com.example.helper"));
        // Neither com.other nor 外挂 or 脚本 matches the installed app.
        assertFalse(AppActivity.compareCheatApp("外挂:com.other,脚本"));
        // Blank input returns false rather than throwing.
        assertFalse(AppActivity.compareCheatApp(" "));
    }

    @Test
    public void vibratePlaysThePattern() {
        AppActivity.vibrate(-1, 400, 100);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrate(-1, 400, 100) plays 100 then 400 four times over, and -1 reaches the vibrator as
        // the repeat index, meaning no repeat.
        assertArrayEquals(new long[]{100, 400, 100, 400, 100, 400, 100, 400}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    /**
     * Native graphics mode makes Bitmap.compress produce real JPEG bytes for the save to write.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedPictureWrittenAndScanned() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        File picture = new File(activity.getCacheDir(), "shot.jpg");
        AppActivity.savePicFileToLocal(picture.getPath(), jpeg.toByteArray());
        // The file must hold exactly the bytes passed, and the first broadcast must be a
        // media-scanner scan of that file's Uri.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(picture.toPath()));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(android.net.Uri.fromFile(picture), scan.getData());
    }
}
