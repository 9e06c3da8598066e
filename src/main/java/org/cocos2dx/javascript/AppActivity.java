/*
 * Connects a Cocos2d-x JavaScript game to Android services. The script side calls the static
 * methods through the Java bridge. Results go back as controller.* script strings that
 * runOnGLThread queues for Cocos2dxJavascriptJavaBridge.evalString. Almost every static method
 * dereferences the static instance set in onCreate, so none may run before the task-root activity
 * exists. Shared fields carry state between calls: one-shot launch values, cached signal and
 * battery levels, and the download id, recording path and media player objects. Permission
 * requests finish asynchronously in onRequestPermissionsResult, which shows a settings dialog
 * after a denial or retries a pending phone call.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonWriter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youme.voiceengine.MemberChange;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;
import com.youme.voiceengine.mgr.YouMeManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Implements YouMeCallBackInterface so the voice engine can deliver events here; of its callbacks
 * only onEvent does any work, forwarding every event to the script and logging the known ones.
 */
public class AppActivity extends Cocos2dxActivity  implements YouMeCallBackInterface{

    /**
     * Assigned only in onCreate, and only for the task-root activity; while it is null every
     * static method that reaches through it throws NullPointerException.
     */
    private static AppActivity instance;
    /**
     * Request codes for the permission groups; onRequestPermissionsResult matches them, and
     * PERMISSION_REQUEST_CODE and PERMISSION_GET_PACKAGE_SIZE have no branch there, so their
     * results are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 10000;
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 10002;
    private static final int PERMISSION_READ_WRITE_REQUEST_CODE = 10003;
    private static final int PERMISSION_RECORD_AUDIO_REQUEST_CODE = 10004;
    private static final int PERMISSION_PHONE_STATE_REQUEST_CODE = 10005;
    private static final int PERMISSION_GET_PACKAGE_SIZE = 10006;

    /**
     * After this request returns granted, onRequestPermissionsResult calls call() again with the
     * stored phoneNumber.
     */
    private static final int CALL_REQUEST_CODE = 10001;

    /**
     * Handed to the script by getXGToken; it stays empty until something assigns it.
     */
    public static String XGToken = "";

    /**
     * Percentage written by BatteryReceiver from each ACTION_BATTERY_CHANGED broadcast;
     * getBatteryLevel does not read it and queries BatteryManager instead.
     */
    public static int batteryLevel;


    /**
     * Launch values filled by takeLaunchValues; each getter returns its value and then empties it,
     * so the script sees a value only once per launch or new intent.
     */
    static String roomID = "";
    static String replayID = "";
    static String siteID = "";
    static String clubID = "";
    /**
     * One id is used both to create the notification channel in checkNotifaction and to open that
     * channel's settings in gotoNotificationSetting, so the two must stay equal.
     */
    static String channelId = "developer-default";

    String AppKey = "YOUR_YOUME_APP_KEY";
    String AppSecret = "YOUR_YOUME_APP_SECRET";

    /**
     * Created by regToWx; pay, shareToWechat, sendWechatAuthRequest and isWechatUsable dereference
     * it, so regToWx must run first.
     */
    public IWXAPI wxapi;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    //监听手机信号
    static TelephonyManager telephonyManager;
    //管理WIFI连接
    private static WifiManager wifiManager;
    //用于获取WIFI网络信息
    private static WifiInfo wifiInfo;
    //电量管理
    static BatteryManager batteryManager;
    //权限
    String[] mPermissionsArrays = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };
    
    /**
     * The same permissions as mPermissionsArrays minus the two storage permissions.
     */
    String[] mPermissionsArrays1 =  {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO };

    //WiFi信号
    public static int wifiLevel;
    //移动网络信号
    public static int singnalLevel;

    /**
     * True between onResume and onPause, set before the superclass call in each.
     */
    public static boolean isForeground;

    /**
     * Assigned by downloadApk; installApk, checkStatus and getDownloadPercent dereference it, so
     * each needs a download to have been started first.
     */
    DownloadManager downloadManager = null;
    /**
     * Obtained in onCreate and used by every location method; stopLocation is the only one that
     * checks it for null.
     */
    LocationManager locationManager = null;

    /**
     * Registered by downloadApk for download-complete broadcasts. A completion broadcast leads to
     * installApk, which looks up only the stored downloadId.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                installApk();
            }
        }

    };

    /**
     * Turns the finished download into an install prompt. getUriForDownloadedFile gives null
     * unless that download completed successfully, and in that case nothing happens and the
     * receiver stays registered.
     */
    private void installApk(){
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        if(uri != null){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android N on, the content URI must be granted to the package installer through
            // these flags, or it cannot open the file.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            instance.startActivity(intent);
            // The receiver is removed only after an install intent is sent, so a later downloadApk
            // call registers it again.
            instance.unregisterReceiver(receiver);
        }
    }

    String downloadPath = "";
    long downloadId;

    /**
     * Requests all six permissions in one dialog. Their results fall under
     * PERMISSION_REQUEST_CODE, which onRequestPermissionsResult does not handle, so a denial here
     * shows no explanation dialog. Before Android M nothing is requested, because permissions are
     * granted at install time.
     */
    @SuppressLint("NewApi")
    public static void permissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            instance.requestPermissions(instance.mPermissionsArrays, PERMISSION_REQUEST_CODE);
        }
    }
    /**
     * Starts the launcher activity of a package; any exception from startActivity, such as a
     * missing package, propagates, and the goXSetting helpers rely on that to try their next
     * candidate.
     */
    private  void showActivity(String aPackageName){
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(aPackageName);
        startActivity(launchIntent);
    }
      /**
       * Returns false only when it has just launched a request; the outcome then arrives in
       * onRequestPermissionsResult. It returns true before Android M, when already granted, and
       * for types 3, 5 and unknown types. Example: type 0 with coarse granted but fine denied
       * requests both and returns false. Type 5 may launch a request yet still returns true.
       */
      public static boolean permissionRequest(int permissionType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (permissionType){
                //位置
                case 0:
                    String[] locationPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION , Manifest.permission.ACCESS_FINE_LOCATION };
                    // Either location permission being denied triggers a request for both, so they
                    // are always asked for together.
                    if(instance.checkSelfPermission(locationPermissions[0]) == PackageManager.PERMISSION_DENIED ||
                            instance.checkSelfPermission(locationPermissions[1]) == PackageManager.PERMISSION_DENIED ) {
                        instance.requestPermissions(locationPermissions, PERMISSION_LOCATION_REQUEST_CODE);
                        return false;
                    }
                    break;
                //手机状态
                case 1:
                    String[] phoneStatePermissions = { Manifest.permission.READ_PHONE_STATE };
                    if(instance.checkSelfPermission(phoneStatePermissions[0]) == PackageManager.PERMISSION_DENIED) {
                        instance.requestPermissions(phoneStatePermissions, PERMISSION_PHONE_STATE_REQUEST_CODE);
                        return false;
                    }
                    break;
                //读写
                case 2:
                    String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if(instance.checkSelfPermission(storagePermissions[0]) == PackageManager.PERMISSION_DENIED ||
                            instance.checkSelfPermission(storagePermissions[1]) == PackageManager.PERMISSION_DENIED) {
                        instance.requestPermissions(storagePermissions, PERMISSION_READ_WRITE_REQUEST_CODE);
                        return false;
                    }
                    break;
                // Type 3 checks nothing and falls through to return true.
                case 3:

                    break;
                    //读录音
                case 4:
                    String[] recordAudioPermissions = { Manifest.permission.RECORD_AUDIO };
                    if(instance.checkSelfPermission(recordAudioPermissions[0]) == PackageManager.PERMISSION_DENIED) {
                        instance.requestPermissions(recordAudioPermissions, PERMISSION_RECORD_AUDIO_REQUEST_CODE);
                        return false;
                    }
                    break;
                //检测应用
                case 5:
                    String[] packageSizePermissions = { Manifest.permission.GET_PACKAGE_SIZE};
                    // Compares with != GRANTED rather than == DENIED, and unlike the other cases
                    // does not return false after requesting.
                    if(instance.checkSelfPermission(packageSizePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        instance.requestPermissions(packageSizePermissions, PERMISSION_GET_PACKAGE_SIZE);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Opens a named activity of another package; NEW_TASK is needed because the target belongs to
     * another app's task. ActivityNotFoundException reaches the caller when the component is
     * absent.
     */
    private void showActivity(String packageName, String activityDir){
        Intent intent=new Intent();
        intent.setComponent(new ComponentName(packageName, activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Builds the order string: the parameter map is URL-encoded into key=value pairs joined by
     * '&', then sign is appended verbatim after one more '&' with no key or encoding added. payV2
     * is called with true as its second argument and blocks until payment ends, so it runs on a
     * new thread; its result map is discarded, and nothing is reported back to the script from
     * here.
     */
    public static void alipay(String appID, String orderInfo, final String sign) {
        Map<String, String> params = buildOrderParamMap(appID, orderInfo, true);
        String orderParam = buildOrderParam(params);

        final String signedOrderParam = orderParam + "&" + sign;

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(instance);
                alipay.payV2(signedOrderParam,true);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }



    /**
     * fileType 0 selects PNG and any other value JPEG. imageSize is the compress quality from 0 to
     * 100; Bitmap.compress ignores it for PNG. With needRecycle true the bitmap is recycled after
     * compressing, so callers must not touch it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle, final int fileType, final int imageSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        Bitmap.CompressFormat type = Bitmap.CompressFormat.PNG;
        if (fileType == 0){
            type = Bitmap.CompressFormat.PNG;
        }else{
            type = Bitmap.CompressFormat.JPEG;
        }
        bmp.compress(type, imageSize,output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Joins the map as key=value pairs with URL-encoded values, in HashMap iteration order rather
     * than any sorted order. The last pair is written after the loop so that no trailing '&'
     * appears. Example: {charset=utf-8, version=1.0} gives "charset=utf-8&version=1.0" in whatever
     * order the map yields. An empty map makes keys.get(-1) throw IndexOutOfBoundsException.
     */
    public static String buildOrderParam(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = params.get(key);
            sb.append(buildKeyValue(key, value, true));
            sb.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = params.get(tailKey);
        sb.append(buildKeyValue(tailKey, tailValue, true));

        return sb.toString();
    }

    /**
     * Only appid, orderInfoJson and rsa2 vary. orderInfoJson is placed as the out_trade_no string
     * inside the biz_content JSON text, and rsa2 picks sign_type RSA2 or RSA; every other entry is
     * fixed text.
     */
    public static Map<String, String> buildOrderParamMap(String appid, String orderInfoJson,
                                                          boolean rsa2) {
        Map<String, String> keyValues = new HashMap<String, String>();

        keyValues.put("app_id", appid);

        keyValues.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\","
                + "\"total_amount\":\"0.01\",\"subject\":\"1\",\"body\":\"我是测试数据\"," + "\"out_trade_no\":\"" + orderInfoJson
                + "\"}");

        keyValues.put("charset", "utf-8");

        keyValues.put("method", "alipay.trade.app.pay");

        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");

        keyValues.put("timestamp", "2016-07-29 16:55:53");

        keyValues.put("version", "1.0");

        return keyValues;
    }

    /**
     * With isEncode true the value is form-encoded, so "a b&c" becomes "a+b%26c". UTF-8 is a
     * charset every JVM must support, so the catch branch that appends the raw value is not
     * expected to run.
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Produces a request tag for the WeChat SDK: the type followed by current epoch milliseconds,
     * such as "img" plus the millisecond count, or just the milliseconds when type is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * ACTION_CALL dials directly and needs CALL_PHONE. When the permission is missing, the number
     * is kept on the instance and the call is retried from onRequestPermissionsResult. Before
     * Android M, or when already granted, the dialer starts at once.
     */
    public static void call(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        //检查权限(6.0以上做权限判断)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && instance.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            instance.phoneNumber = phoneNumber;
            instance.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_REQUEST_CODE);
        } else {
            instance.startActivity(intent);
        }
    }

    /**
     * Clearing isRecording ends the volume-polling thread, the partial file is deleted, and
     * initMediaRecorder releases the recorder. It needs startRecord to have set
     * currentRecordingFilePath; if that is still null, new File throws NullPointerException.
     */
    public static void cancelRecord(){
        instance.isRecording = false;
        File currentFile = new File(instance.currentRecordingFilePath);
        if (currentFile.exists()){
            currentFile.delete();
        }
        instance.initMediaRecorder();
    }

    /**
     * On Android O and later, the channel is created on every call; creating an existing channel
     * id updates only its name and description. The result is true only if app notifications are
     * on and the channel's importance is not NONE. Before O, only the app-wide switch is checked.
     * The label reads resource b0.b_2.a plus a fixed suffix.
     */
    public static boolean checkNotifaction(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){//8.0手机以上
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // 创建一个渠道
            NotificationChannel mChannel = new NotificationChannel(channelId, context.getString(b0.b_2.a) + "通知", NotificationManager.IMPORTANCE_HIGH);
            //将渠道添加进通知管理中
            notificationManager.createNotificationChannel(mChannel);

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);

            // 判断用户是否禁用了通知
            boolean isOpened = notificationManager.areNotificationsEnabled();

            // 通知已打开、渠道存在且未被禁用
            return isOpened && notificationChannel != null
                    && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Stops at the first denied permission; an empty array returns true.
     */
    @SuppressLint("NewApi")
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (this.checkSelfPermission(permission)== PackageManager.PERMISSION_DENIED) {
                Log.d("checkPermission","PERMISSION_DENIED");
                return false;
            }
        }
        return true;
    }

    /**
     * Polls the status of the stored download. A running download computes a percentage and
     * discards it. STATUS_SUCCESSFUL has no break, so after installApk it also runs the FAILED
     * block that closes the cursor and unregisters the receiver. Pending and paused statuses
     * change nothing.
     */
    private void checkStatus(){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if(c.moveToFirst()){
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch(status){
                case DownloadManager.STATUS_RUNNING:
                    //正在下载
                    getDownloadPercent();
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    installApk();
                case DownloadManager.STATUS_FAILED:{
                    //关闭查询并注销广播
                    c.close();
                    instance.unregisterReceiver(receiver);
                }
                break;
            }
        }
    }

    /**
     * cheatNames is a comma-separated list whose entries are either "label" or "label:package". An
     * installed app matches when its label contains the label part as a substring, or when its
     * package name equals the package part exactly. Example: "Foo:com.x.foo,Bar" matches an app
     * labelled "FooPro" or a package named com.x.foo. Blank input returns false without listing
     * apps.
     */
    public static boolean compareCheatApp(String cheatNames){
        if(!cheatNames.trim().equals("")){
            PackageManager pm = instance.getPackageManager();
            List<ApplicationInfo> appInfos = pm.getInstalledApplications(0);
            String[] cheatGames = cheatNames.split(",");
            for(ApplicationInfo info: appInfos){
                String appName = pm.getApplicationLabel(info).toString();
                String pkName = info.packageName;
                Log.d("getApp","应用名称：" + appName + "，包名：" + pkName);
                for(int i = 0;i < cheatGames.length;i++){
                    String[] cheatGameInfo = cheatGames[i].split(":");
                    if(appName.contains(cheatGameInfo[0])){
                        return true;
                    }else if(cheatGameInfo.length > 1){
                        if(cheatGameInfo[1].equals(pkName)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * The listener removes itself on the first clip change, so it fires once for the
     * setPrimaryClip below. It is added before the clip is set so that it sees that change.
     */
    public static void copy(String content) {
        ClipboardManager cm = (ClipboardManager) instance.getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
        // 添加OnPrimaryClipChangedListener监听剪贴板内容的改变
        cm.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                System.out.println("onPrimaryClipChanged()");
                cm.removePrimaryClipChangedListener(this);
            }
        });
        ClipData clipData = ClipData.newPlainText(null, content);
        cm.setPrimaryClip(clipData);
    }

    /**
     * A null or empty URL does nothing. The APK goes to qipai.apk in the public Downloads
     * directory, with any old copy deleted first. Transfers may use mobile data or Wi-Fi, but not
     * roaming. The completion receiver is registered after enqueue, and it calls installApk when
     * the broadcast arrives.
     */
    public static void downloadApk(String pathUrl){
        if (TextUtils.isEmpty(pathUrl)) {
            return;
        }
        instance.downloadManager = (DownloadManager)instance.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pathUrl));

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("下载");
        request.setDescription("@CardSet");
        request.setAllowedOverRoaming(false);
        request.setMimeType("application/vnd.android.package-archive");

        File localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"qipai.apk");
        if(localFile.exists()){
            localFile.delete();
        }
        request.setDestinationUri(Uri.fromFile(localFile));

//加入下载队列
        instance.downloadId = instance.downloadManager.enqueue(request);

        instance.registerReceiver(instance.receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Returns the Base64 (no line breaks) SHA-1 digest of the first signing certificate; "SHA" is
     * the standard JCA alias for SHA-1. It returns null when there are no signatures or the lookup
     * fails.
     */
    public static String getAppSignature() {
        try {
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                byte[] digest = md.digest();
                return Base64.encodeToString(digest, Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives "" when versionName is null or the package lookup throws.
     */
    public static String getAppVersion() {
        String versionName = "";
        try {
            versionName = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
            if (versionName != null) {
                return versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * batteryManager is assigned only in initDeviceInfo, so this needs initDeviceInfo to have run;
     * the result is the charge percentage.
     */
    public static int getBatteryLevel(){
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * Read-and-clear: a second call returns "" until takeLaunchValues supplies a new value.
     */
    public static String getClubID(){
        String ret = clubID;
        clubID = "";
        return ret;
    }

    /**
     * Returns the JSON cached by initDeviceInfo; before that has run, it returns null.
     */
    public static String getDeviceInfo(){
        return instance.jsonStr;
    }

    /**
     * Percentage as an integer, truncated. Example: 3,500,000 of 10,000,000 bytes gives
     * 350,000,000 / 10,000,000 = 35. The multiplication stays in long, so large files do not
     * overflow. An unknown total (-1) or a missing row gives 0.
     */
    public static int getDownloadPercent(){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(instance.downloadId);
        Cursor cursor = instance.downloadManager.query(query);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return 0;
        }
        int downloadBytesIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        int totalBytesIdx = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        Log.d("getDownloadPercent-----","downloadBytesIdx:" + downloadBytesIdx);
        Log.d("getDownloadPercent-----","totalBytesIdx:" + totalBytesIdx);
        long totalBytes = cursor.getLong(totalBytesIdx);
        long downloadBytes = cursor.getLong(downloadBytesIdx);
        Log.d("getDownloadPercent-----","downloadBytes:" + downloadBytes);
        Log.d("getDownloadPercent-----","totalBytes:" + totalBytes);
        cursor.close();

        //大小未知时为-1
        return totalBytes > 0 ? (int)(downloadBytes * 100 / totalBytes) : 0;
    }

    /**
     * Returns null when the asset is missing or cannot be decoded as an image; the IOException is
     * only printed.
     */
    private Bitmap getImageFromAssetsFile(String fileName){
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static AppActivity getInstance(){
        return instance;
    }

    /**
     * Tries the cached GPS fix, then the network fix, without waiting for a new one. Nothing
     * reaches the script when both are null. Example output: controller.setLocation("", 31.2,
     * 121.5), with the coordinates in Java's default double formatting and an empty first
     * argument.
     */
    @SuppressLint("MissingPermission")
    public static void getLastKnownLocation(){
        Location location = instance.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = instance.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (location!=null){
            final double latitude = location.getLatitude();  //获取纬度，平面的垂直距离，
            final double longitude = location.getLongitude(); //获取经度，平面的水平距离
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("controller.setLocation(\"\", "+latitude+","+longitude+")");
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    public static void getLocation(Location location){
        if (location!=null){
            final double latitude = location.getLatitude();  //获取纬度，平面的垂直距离，
            final double longitude = location.getLongitude(); //获取经度，平面的水平距离
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("controller.setLocation(\"\", "+latitude+","+longitude+")");
                }
            });

        }
    }

    /**
     * -1 means no active network. Mobile returns the cached cell level and Wi-Fi computes the
     * level now, both on the 0-4 NETLEVEL scale. Any other network type returns 0. getNetType
     * repeats the connectivity query.
     */
    public static int getNetLevel(){
        //获取网络连接管理者
        ConnectivityManager connectivityManager = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        //使用管理器获取当前网络状态
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        //判断是否有网络
        if (activeNetwork == null){
            return -1;
        }

        int netWorkState= getNetType();
        switch (netWorkState){
            //移动网络
            case 2:{
                return getSingnalLevel();
            }
            //WIFI
            case 1:{
                return getWIFILevel();
            }
            default:
                return 0;
        }

    }

    /**
     * Codes for the script: -1 no network, 1 Wi-Fi, 2 mobile, 0 any other active type such as
     * Ethernet.
     */
    public static int getNetType(){
        //获取网络连接管理者
        ConnectivityManager connectivityManager = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        //使用管理器获取当前网络状态
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        //判断是否有网络
        if (activeNetwork == null){
            return -1;
        }else{
            int netType = activeNetwork.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }else if (netType == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
        }
        return 0;
    }

    public static String getReplayID(){
        String ret = replayID;
        replayID = "";
        return ret;
    }

    public static String getRoomID(){
        String ret = roomID;
        roomID = "";
        return ret;
    }

    /**
     * Cached by SignalListener. It stays 0 until the first signal callback, and there is none
     * unless initDeviceInfo registered the listener and fine location is granted.
     */
    public static int getSingnalLevel(){
        return singnalLevel;
    }

    public static String getSiteID(){
        String ret = siteID;
        siteID = "";
        return ret;
    }

    /**
     * Maps Wi-Fi RSSI in dBm onto the 0-4 scale: 0 to -50 gives 4, -51 to -70 gives 3, -71 to -80
     * gives 2, -81 to -100 gives 1, and anything else gives 0. Example: -65 gives 3. wifiManager
     * comes from initDeviceInfo, so that must run first. The result is also stored in wifiLevel.
     */
    public static int getWIFILevel(){
        wifiInfo = wifiManager.getConnectionInfo();
        int level = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
        int signalStrength = wifiInfo.getRssi();
        if(signalStrength <= 0 && signalStrength >= -50) {
            level = NETLEVEL_STRENGTH_GREAT;
        }else if(signalStrength < -50 && signalStrength >= -70) {
            level = NETLEVEL_STRENGTH_GOOD;
        }else if(signalStrength < -70 && signalStrength >= -80) {
            level = NETLEVEL_STRENGTH_MODERATE;
        }else if(signalStrength < -80 && signalStrength >= -100) {
            level = NETLEVEL_STRENGTH_POOR;
        }
        wifiLevel = level;
        return wifiLevel;
    }

    public static String getXGToken(){
        return XGToken;
    }

    /**
     * Tries one system activity and falls back to a second if starting the first throws; an
     * exception from the fallback reaches requestIgnoreBatteryOptimizations.
     */
    private void goHuaweiSetting() {
        try {
            showActivity("com.huawei.systemmanager","com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            showActivity("com.huawei.systemmanager","com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    private void goLetvSetting(){
        showActivity("com.letv.android.letvsafe","com.letv.android.letvsafe.AutobootManageActivity");
    }

    private void goMeizuSetting(){
        showActivity("com.meizu.safe");
    }

    /**
     * Four candidate packages are tried in order, each one only if starting the previous one
     * threw; the last one's exception propagates to the caller's catch.
     */
    private void goOPPOSetting(){
        try {
            showActivity("com.coloros.phonemanager");
        } catch (Exception e1) {
            try {
                showActivity("com.oppo.safe");
            } catch (Exception e2) {
                try {
                    showActivity("com.coloros.oppoguardelf");
                } catch (Exception e3) {
                    showActivity("com.coloros.safecenter");
                }
            }
        }
    }

    /**
     * Tries two candidate packages in order, the second only if starting the first throws.
     */
    private void goSamsungSetting(){
        try {
            showActivity("com.samsung.android.sm_cn");
        } catch (Exception e) {
            showActivity("com.samsung.android.sm");
        }

    }

    private void goSmartisanSetting(){
        showActivity("com.smartisanos.security");
    }

    private void goVIVOSetting(){
        showActivity("com.iqoo.secure");
    }

    private void goXiaomiSetting() {
        showActivity("com.miui.securitycenter","com.miui.permcenter.autostart.AutoStartManagementActivity");
    }


    /**
     * On Android O and later: with notifications on and the channel not at IMPORTANCE_NONE, it
     * returns without opening anything; with the channel off it opens that channel's page; with
     * notifications off it opens the app's notification page. getNotificationChannel returns null
     * if the channel was never created, for example when checkNotifaction never ran; the resulting
     * exception, like any other, is caught and leads to the app-details screen at the end.
     */
    public static void gotoNotificationSetting(final Context context ) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getPackageName();
        int uid = appInfo.uid;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0手机以上

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager.areNotificationsEnabled()) {
                    //已打开
                    NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                    if (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE){
                        //渠道已打开，无需调整
                        return;
                    }
                    //渠道已关闭，去调整
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                    context.startActivity(intent);
                    return;
                }else{
                    //未打开
                    final Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                    context.startActivity(intent);
                    return;
                }
            }
            // Before Android O, the settings action is given as a string with "app_package" and
            // "app_uid" extras.
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", pkg);
            intent.putExtra("app_uid", uid);
            context.startActivity(intent);
            return;
        } catch (Exception e) {

        }
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + pkg));
        context.startActivity(intent);
    }

    /**
     * Must run before getBatteryLevel, getWIFILevel or getSingnalLevel give real values, because
     * it obtains their managers and starts signal-strength callbacks. It copies Build fields and
     * ANDROID_ID onto the instance and writes them as one JSON object. The JSON is cached in
     * jsonStr for getDeviceInfo and returned; "" is returned if writing fails.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String initDeviceInfo() {
        telephonyManager = (TelephonyManager)instance.getSystemService(TELEPHONY_SERVICE);
        //获取网络变化
        telephonyManager.listen(instance.phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        //管理WIFI连接
        wifiManager = (WifiManager) instance.getApplicationContext().getSystemService(WIFI_SERVICE);
        //管理电量
        batteryManager = (BatteryManager)instance.getSystemService(BATTERY_SERVICE);

        instance.brand = Build.BRAND;//品牌
        instance.model = Build.MODEL;//手机型号
        instance.serial = Settings.System.getString(instance.getContentResolver(),Settings.Secure.ANDROID_ID);//ANDROID_ID
        instance.product = Build.PRODUCT;  // 手机产品名
        instance.device = Build.DEVICE;  // 设备参数
        instance.display = Build.DISPLAY; //设备显示的版本包含框架版本
        instance.support_API = Build.SUPPORTED_ABIS;//CpuAbi Cpu指令集
        instance.tags = Build.TAGS; //描述 Build 的标签
        // Always written as 1.
        instance.base = 1; //基站
        instance.sdkVersion = Build.VERSION.SDK_INT; //SDK版本
        instance.version = Build.VERSION.RELEASE;//系统版本
        instance.ID = Build.ID; //修订版本列表
        instance.manufacturer = Build.MANUFACTURER; //硬件制造商
        instance.user = Build.USER; //名字等

        try{
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JsonWriter writes UTF-8 into an in-memory buffer. writer.close() must come before
            // out.toString(), because the OutputStreamWriter keeps characters buffered until it is
            // flushed.
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.beginObject();
            writer.name("brand").value(instance.brand);
            writer.name("model").value(instance.model);
            writer.name("serial").value(instance.serial);
            writer.name("product").value(instance.product);
            writer.name("device").value(instance.device);
            writer.name("display").value(instance.display);
            writer.name("support_API");
            writer.beginArray();
            for (int i = 0; i < instance.support_API.length;i++){
                writer.value(instance.support_API[i]);
            }
            writer.endArray();
            writer.name("tags").value(instance.tags);
            writer.name("base").value(instance.base);
            writer.name("sdkVersion").value(instance.sdkVersion);
            writer.name("version").value(instance.version);
            writer.name("ID").value(instance.ID);
            writer.name("time").value(instance.time);
            writer.name("manufacturer").value(instance.manufacturer);
            writer.name("user").value(instance.user);
            writer.endObject();
            writer.close();
            // toString decodes with the platform default charset, which is UTF-8 on Android,
            // matching the encoding used above.
            instance.jsonStr = out.toString();
            return instance.jsonStr;
        }catch (IOException e){
            e.printStackTrace();
            return "";
        }



    }

    /**
     * True when the build was signed with test keys, judged only from the "test-keys" substring in
     * Build.TAGS.
     */
    private static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    /**
     * Returns false when PowerManager is unavailable; isIgnoringBatteryOptimizations exists from
     * API 23.
     */
    public static boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) AppActivity.getInstance().getSystemService(Context.POWER_SERVICE);
        if(powerManager != null){
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(AppActivity.getInstance().getPackageName());
        }
        return isIgnoring;
    }


    /**
     * Exact match on the lowercased Build.BRAND; "LeTV" matches, while a brand with any extra
     * characters does not. The other isX brand checks work the same way.
     */
    public static boolean isLeTV(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("letv")) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether GPS or network location is enabled; when one is, openLocationSettings also
     * sends the last known location to the script as a side effect.
     */
    public static boolean isLocServiceEnable(){
        return instance.openLocationSettings();
    }

    public static boolean isMeizu(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("meizu")) {
            return true;
        }
        return false;
    }

    /**
     * Records only the last value that setMobileDataEnabled applied without an exception; it is
     * never read back from the system, so it is false until then.
     */
    private static boolean isMobileDataOpened;

    public static boolean isMobileDataEnabled() {
        return isMobileDataOpened;
    }

    /**
     * True only when a SensorManager exists and reports no accelerometer; a missing SensorManager
     * returns false.
     */
    static boolean isNoSensor(){
        SensorManager sensorManager = (SensorManager)instance.getSystemService(SENSOR_SERVICE);
        //得到加速度传感器对象
        if(sensorManager != null){
            if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null){
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isOPPO(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("oppo")) {
            return true;
        }
        return false;
    }

    public static boolean isOneplus(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("oneplus")) {
            return true;
        }
        return false;
    }

    public static boolean isSamsung(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("samsung")) {
            return true;
        }
        return false;
    }

    public static boolean isSmartisan(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("smartisan")) {
            return true;
        }
        return false;
    }

    public static boolean isVIVO(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("vivo")) {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive substring tests on three Build fields; any hit returns true. Example: a
     * product named "sdk_phone" matches "sdk".
     */
    public static boolean isVirtualMachine() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        if (manufacturer.contains("Genymotion") ||
                model.contains("Emulator") ||
                product.contains("sdk")) {
            return true;
        }
        return false;
    }

    /**
     * Trusts the SDK first. If the SDK reports WeChat missing or unsupported, it falls back to
     * scanning installed packages for the WeChat package name, ignoring case. wxapi must already
     * exist from regToWx.
     */
    public static boolean isWechatUsable() {
        if (instance.wxapi.isWXAppInstalled() && instance.wxapi.getWXAppSupportAPI() > 0) {
            return true;
        } else {
            PackageManager pm = instance.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String pn = packageInfos.get(i).packageName;
                    if (pn.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isXiaomi(){
        String manufacturer = Build.BRAND;
        if (manufacturer != null && manufacturer.toLowerCase().equals("xiaomi")) {
            return true;
        }
        return false;
    }


    /**
     * Releasing the mic while muted is switched on before joining. The join result arrives later
     * through onEvent, which forwards it to controller.onYouMeEvent.
     */
    public static void joinRoom(String room, String user, int role) {
        api.setReleaseMicWhenMute(true);
        api.joinChannelSingleMode(user, room, role);
    }

    /**
     * Leaves every joined channel; the confirmation comes back as an onEvent call.
     */
    public static void leaveRoom(){
        api.leaveChannelAll();
    }

    /**
     * JSON cached by initDeviceInfo and returned by getDeviceInfo.
     */
    String jsonStr;
    /**
     * 品牌
     */
    String brand;
    /**
     * 手机型号
     */
    String model;
    /**
     * ANDROID_ID
     */
    String serial;
    /**
     * 产品名
     */
    String product;
    /**
     * 设备名字
     */
    String device;
    /**
     * 设备显示的版本包含框架版本
     */
    String display;
    /**
     * 支持的架构
     */
    String[] support_API;
    /**
     * Copy of Build.TAGS written by initDeviceInfo.
     */
    String tags;
    /**
     * 基站版本
     */
    int base;
    long time;
    long duration;
    /**
     * SDK版本信息
     */
    int sdkVersion;
    /**
     * 系统版本信息
     */
    String version;
    /**
     * 修订版本列表
     */
    String ID;
    /**
     * 硬件厂商
     */
    String manufacturer;
    String user;

    /**
     * 检查定位服务是否开启
     * @return 结果
     */
    private boolean openLocationSettings(){
        // Opens no settings screen, despite its name. GPS is checked before network, and whichever
        // is enabled first makes getLastKnownLocation push a cached fix to the script. The return
        // value says only whether a provider is enabled.
        boolean result = false;
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            getLastKnownLocation();
            result = true;
        }else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
            getLastKnownLocation();
            result = true;
        }
        return result;
    }

    /**
     * Types 0, 1, 2 and 4 set a message; any other type shows a dialog with only the two buttons.
     * Type 3 never reaches here from onRequestPermissionsResult. The AlertDialog must be shown on
     * the UI thread, which holds when it is called from onRequestPermissionsResult.
     */
    public static void openPermissionsDialog(int type){
        AlertDialog.Builder builder = new AlertDialog.Builder(instance,android.R.style.Theme_Material_Light_Dialog_Alert);
        String msg = "";
        switch (type){
            case 0:{
                msg = "需要获取定位权限 ，请允许授权，否则会影响您的使用。在应用信息中点击【权限】-> 【位置信息】后选择允许。";
                builder.setMessage(msg);
            }
            break;
            case 1:{
                msg = "需要获取手机状态，请允许授权，否则会影响您的使用。在应用信息中点击【权限】-> 【存储】后选择允许。";
                builder.setMessage(msg);
            }
            break;
            case 2:{
                msg = "需要获取存储权限以便持续进行游戏内容更新，在应用信息中点击【权限】-> 【存储】后选择允许。";
                builder.setMessage(msg);
            }
            break;
            case 4:{
                msg = "需要获取录音权限方便您游戏时随时与他人语音聊天。在应用信息中点击【权限】-> 【录音】后选择允许。";
                builder.setMessage(msg);
            }
            break;
        }
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + instance.getPackageName()));
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the back stack
                // and the recent-apps list, so returning lands back in the game.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                instance.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Copies the server-prepared fields one for one into a PayReq and sends it through wxapi; the
     * boolean returned by sendReq is discarded, and no result is reported from here.
     */
    public static void pay(String appid,String partnerId,String prepayid,String packageValue,String nonce,String timeStamp,String sign){
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerId;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = nonce;
        req.timeStamp = timeStamp;
        req.sign = sign;
        instance.wxapi.sendReq(req);
    }



    /**
     * content is Base64 without line breaks. name is a path prefix, and ".m4a" is appended to make
     * the file. An existing file is deleted, the bytes are copied in 1 KB chunks, and the file is
     * then played. Any exception is printed and playback is skipped.
     */
    public static void playVoiceStart(String content, String name){
        //定义文件对象
        byte[] bytes = Base64.decode(content,Base64.NO_WRAP);
        File file = null;
        InputStream is = null;//创建输入流对象
        FileOutputStream os = null;//创建文件输出流对象
        try {
            String fullPath = name + ".m4a";
            file = new File(fullPath);//实例化文件对象
            if(file.exists()){
                file.delete();
            }
            is = new ByteArrayInputStream(bytes);//创建输入流对象
            os = new FileOutputStream(file);//实例化输出流对象
            byte buf[] = new byte[1024];//创建缓冲区
            int len = 0;
            while((len = is.read(buf)) != -1){
                os.write(buf,0,len);//写入缓冲去数据
            }
            is.close();//关闭输入流
            os.close();//关闭输出流
            instance.playVoice(fullPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One MediaPlayer is reused: reset() drops whatever was playing, so a new clip cuts off the
     * current one. prepare() is synchronous. On completion the player is released through
     * stopPlayer and controller.playVoiceOver() is queued. Errors are swallowed, and then no
     * playVoiceOver is sent.
     */
    void playVoice(String name){
        if(player == null){
            player = new MediaPlayer();
        }
        try {

            player.reset();

            player.setDataSource(name);

            player.prepare();

            player.start();

            player.setVolume(1,1);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final MediaPlayer media) {
                    instance.stopPlayer();
                    instance.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("controller.playVoiceOver()");
                        }
                    });

                }
            });

        }catch (Exception e){
        }
    }

    /**
     * Creates wxapi with signature checking on and registers the app ID. From API 33 a receiver
     * for the refresh broadcast registers the app again. RECEIVER_EXPORTED exists only from that
     * level, and the receiver must be exported because the broadcast comes from another app.
     */
    public static void regToWx(String appID){
        instance.wxapi = WXAPIFactory.createWXAPI(instance, appID, true);
        instance.wxapi.registerApp(appID);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            instance.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    //将该app注册到微信
                    instance.wxapi.registerApp(appID);
                }
            },new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_EXPORTED);
        }
    }


    /**
     * Does nothing when the app is already exempt. The brand checks run in order and the first
     * match picks its settings helper. Other brands, including those matched by isMeizu, isLeTV
     * and isOneplus, get the standard ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS prompt.
     * Exceptions from any branch, including a helper's last fallback, are caught and printed.
     */
    public static void requestIgnoreBatteryOptimizations(){
        try {
            if(!isIgnoringBatteryOptimizations()){
                //是否是华为手机
                if (instance.isHuawei()){
                    instance.goHuaweiSetting();
                }else{
                    if(isOPPO()){
                        instance.goOPPOSetting();
                    }else{
                        if(isVIVO()){
                            instance.goVIVOSetting();
                        }else{
                            if(isSmartisan()){
                                instance.goSmartisanSetting();
                            }else{
                                if(isSamsung()){
                                    instance.goSamsungSetting();
                                }else{
                                    if(isXiaomi()){
                                        instance.goXiaomiSetting();
                                    }else{
                                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                        intent.setData(Uri.parse("package:" + instance.getPackageName()));
                                        instance.startActivity(intent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes the bytes to the path name, inserts a gallery copy through MediaStore, then asks the
     * media scanner to index the file. saveFileToLocal returns null when writing fails, and then
     * file.getAbsolutePath() throws NullPointerException.
     */
    public static void savePicFileToLocal(String name ,byte[] data){
        File file = instance.saveFileToLocal(name,data);


        try {
            MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getApplicationContext().getContentResolver(), file.getAbsolutePath(), "textureName", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //最后通知图库更新
        getContext().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * Picks the best enabled provider for fine accuracy at low power. Updates are requested every
     * 60 s or 0.1 m, and the cached fix is sent at once. requestLocationUpdates without a Looper
     * must run on a thread that has one, hence runOnUiThread. With no provider and a non-empty
     * "city" extra on the launch intent, only getLocation(null) runs, which sends nothing.
     */
    @SuppressLint("MissingPermission")
    static void startLocation(){
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        final String provider = instance.locationManager.getBestProvider(criteria,true);
        Location location = null;
        if(provider == null){

            if(instance.getIntent() != null && instance.getIntent().getStringExtra("city") != null && !"".equals(instance.getIntent().getStringExtra("city"))){

            }else{
                //定义监听
                if(instance.openLocationSettings() == false){
                    return;
                }else{
                    // A cached GPS fix selects GPS updates; otherwise network updates are started
                    // with whatever network fix exists.
                    location = instance.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location == null) {
                        location = instance.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                instance.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 0.1f, instance.locationListener);
                            }
                        });
                    }else{
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                instance.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,60000,0.1f,instance.locationListener);
                            }
                        });
                    }
                }
            }
        }else{
            //设置监听器，自动更新的最小时间为间隔N秒(1秒为1*1000，这样写主要为了方便)或最小位移变化超过N米
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.locationManager.requestLocationUpdates(provider,60000,0.1f,instance.locationListener);
                }
            });
            location = instance.locationManager.getLastKnownLocation(provider);
        }
        //实际上用最后一次的更新地址没关系
        getLocation(location);
    }

    /**
     * MediaRecorder must be configured in this order before prepare() and start(): source, format,
     * encoder, output file. The file is name plus ".m4a". A helper thread then polls
     * getMaxAmplitude every 200 ms and sends controller.recordVolume(n) while isRecording holds.
     * Setup failures are logged and no thread starts.
     */
    public static void startRecord(String name){
        if(instance.mMediaRecorder == null){
            instance.mMediaRecorder = new MediaRecorder();
        }
        try {
            instance.mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            instance.mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            instance.mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            String fullPath = name + ".m4a";
            instance.currentRecordingFilePath = fullPath;
            instance.mMediaRecorder.setOutputFile(fullPath);

            instance.mMediaRecorder.prepare();
            instance.mMediaRecorder.start();
            instance.isRecording = true;
            instance.startRecordTime = System.currentTimeMillis();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (instance.isRecording){
                        // Locks the same monitor as the synchronized initMediaRecorder, so the
                        // recorder cannot be released between the null check and getMaxAmplitude.
                        // The isRecording check is repeated inside the lock because stopRecord may
                        // have cleared it meanwhile.
                        synchronized (instance) {
                            if (instance.isRecording && instance.mMediaRecorder!=null){
                                int ratio = instance.mMediaRecorder.getMaxAmplitude();
                                final String script = new StringBuffer("controller.recordVolume(").append(ratio).append(")").toString();
                                instance.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(script);
                                    }
                                });
                            }
                        }
                        try {
                            Thread.sleep(200);
                        }catch (Exception e){

                        }
                    }
                }
            }).start();

        } catch (IllegalStateException | IOException e) {
            Log.i("failed!", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Removes the shared listener on the UI thread. When the caller is already on the UI thread,
     * as onDestroy is, runOnUiThread runs the removal immediately.
     */
    static void stopLocation(){
        if(instance.locationManager != null){
            //移除定位监听器
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.locationManager.removeUpdates(instance.locationListener);
                }
            });

        }
    }

    /**
     * The recorder is released before the file is read. Only recordings longer than 1000 ms whose
     * file exists are sent; shorter ones produce no callback. The data goes as
     * controller.recordVoice("<base64>"). Base64 output uses only letters, digits, '+', '/' and
     * '=', so it needs no escaping inside the quotes.
     */
    public static void stopRecord(){
        instance.isRecording = false;
        instance.initMediaRecorder();
        if (System.currentTimeMillis() - instance.startRecordTime > 1000 && new File(instance.currentRecordingFilePath).exists()) {
            byte[] datas = instance.readFileToByteArray(instance.currentRecordingFilePath);
            Log.d("stopRecord","data len::" + datas.length);
            String content = Base64.encodeToString(datas,0,datas.length,Base64.NO_WRAP);
            final String script = new StringBuffer("controller.recordVoice(").append("\"")
                    .append(content).append("\"").append(")").toString();
            Log.d("script eval","func=" + script);
            instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }
    }

    /**
     * The pattern alternates off and on durations starting with off: time2 off, time1 on, four
     * times. repeat is the pattern index to loop from, or -1 for a single run. Example: time1 400
     * and time2 100 give four 400 ms buzzes separated by 100 ms pauses. vibrator comes from
     * onCreate.
     */
    @SuppressLint("MissingPermission")
    public static void vibrate(int repeat, int time1, int time2){
        long [] pattern = {time2, time1, time2, time1, time2, time1, time2, time1};
        //e.g. pattern = {100, 400, 100, 400}; // OFF-ON-OFF-ON...
        instance.vibrator.vibrate(pattern, repeat);
    }

    /**
     * Queues controller.wechatAuthFailed() on the GL thread; any Throwable raised while posting is
     * swallowed.
     */
    public void authFailed(){
                try {
            final String script = "controller.wechatAuthFailed()";
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }catch (Throwable e){

        }

    }

    /**
     * Asks for the user-info scope. The fixed state string is echoed back in the auth response,
     * and the response itself is not handled in this method.
     */
    public static void sendWechatAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "volontin";
        instance.wxapi.sendReq(req);
        Log.d("sendWechatAuthRequest","sendWechatAuthRequest");
    }

    /**
     * One flag drives both the microphone and the speaker, so true mutes both and false unmutes
     * both.
     */
    public static void setMicMute(boolean enabled) {
        api.setMicrophoneMute(enabled);
        api.setSpeakerMute(enabled);
    }

    /**
     * Passes level straight to api.setVolume.
     */
    public static void setMicVolume(int level) {
        api.setVolume(level);
    }



    /**
     * Calls the hidden ConnectivityManager method through reflection. Only a successful invoke
     * updates isMobileDataOpened. Failures such as a missing method, or a SecurityException
     * wrapped in InvocationTargetException, are printed and leave the flag as it was.
     */
    public static void setMobileDataEnabled(boolean enable){
        Object connectivityManager = getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final Class connectivityManagerCls = connectivityManager.getClass();
        final Class[] method_params = {Boolean.TYPE};
        try {
            Method setMobileDataEnabled = connectivityManagerCls.getMethod("setMobileDataEnabled",method_params);
            setMobileDataEnabled.invoke(connectivityManager,enable);
            isMobileDataOpened = enable;
        }catch (NoSuchMethodException | IllegalAccessException |IllegalArgumentException | InvocationTargetException e){
            e.printStackTrace();
        }
    }
    /**
     * set screen shoot forbidden
     * @param isLock true to forbid screenshots, false to allow them again
     */
    public static void setScreenShootForbidden(boolean isLock) {
        // Window flags must change on the UI thread. FLAG_SECURE blocks screenshots and screen
        // recording. Clearing it also calls onRestart, which here only calls the superclass.
        if(isLock)
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            });
        else
            instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    instance.onRestart();
                }
            });
    }

    public static void shareToWechat(String title, String description, String webpageUrl, String imgName, boolean isImg, boolean isTimeLine){
        // Pattern.matches must match the whole name, so "a.jpg" selects JPEG (fileType 1) and
        // "a.png" selects PNG (0). The same type is used for the full image and for the thumbnail.
        boolean isJPG = (Pattern.matches(".*.jpg",imgName) == true);
        int fileType = isJPG ? 1 : 0;

        WXMediaMessage msg = null;
        Bitmap thumb = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = false;
        options.inScaled = true;

        // Image shares decode a local file path and flip it vertically (scale y by -1) before
        // compressing at quality 80. Web-page shares load the thumbnail from assets, and it is
        // compressed at quality 100 further below.
        if(isImg){
            //本地图片路径
            Bitmap bmp = BitmapFactory.decodeFile(imgName);
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            //上下翻转图片
            Matrix matrix = new Matrix();
            matrix.postScale(1f, -1f);
            Bitmap imgBitmap = Bitmap.createBitmap(bmp,0,0,width,height,matrix,true);

            WXImageObject imageObj = new WXImageObject();
            imageObj.imageData = bmpToByteArray(imgBitmap, true, fileType, 80);
            msg = new WXMediaMessage(imageObj);
        }else{
            WXWebpageObject webpage = new WXWebpageObject();
            //  url
            webpage.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webpage);
            //  缩略图从assets加载
            thumb = instance.getImageFromAssetsFile(imgName);
        }
        //  分享信息标题
        msg.title = title;
        //  分享信息描述
        msg.description = description;
        //  只有分享网页时thumb才会有值
        if (thumb != null) {
            // thumbData is set only when the asset decoded; a missing asset sends the page link
            // without a thumbnail.
            msg.thumbData = bmpToByteArray(thumb, true, fileType, 100);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = instance.buildTransaction(isImg ? "img" : "webpage");
        req.message = msg;
        //  发送到朋友圈或会话
        req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        //调用api接口发送分享消息

        instance.wxapi.sendReq(req);
    }

    /**
     * Logs every message under the "youme" tag.
     */
    void log(String msg){
        Log.d("youme",msg);
    }

    /**
     * Shares its monitor with the volume-polling thread in startRecord. It calls reset() before
     * release() and clears the field, so the next startRecord builds a fresh recorder; with no
     * recorder it does nothing.
     */
    public synchronized void initMediaRecorder(){
        if(this.mMediaRecorder != null){
            this.mMediaRecorder.reset();
            this.mMediaRecorder.release();
            this.mMediaRecorder = null;
        }
    }
    /**
     * Unlike the static brand checks, this is an instance method and accepts two brand strings.
     */
    public boolean isHuawei(){
        String manufacturer = Build.BRAND;
        if (manufacturer == null){
            return false;
        }
        return manufacturer.toLowerCase().equals("huawei") || manufacturer.toLowerCase().equals("honor");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    //回退控制
    boolean isExit = false;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * First back press shows a toast and arms a 3 s timer; a second press before it expires
     * finishes the activity. The timer has a tick interval equal to its duration, so only onFinish
     * matters. Returning true consumes the key either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(instance, "如要退出，请再按一次", Toast.LENGTH_SHORT).show();
                //3秒内再按一次返回键退出
                new CountDownTimer(3000, 3000) {
                    @Override
                    public void onFinish() {
                        isExit = false;
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                }.start();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBroadcast(int type, String channel, String param1, String param2, String content) {

    }
    /**
     * Shared 0-4 scale for both Wi-Fi and cell signal levels; the script receives these numbers
     * directly.
     */
    public static final int NETLEVEL_STRENGTH_GREAT = 4;
    public static final int NETLEVEL_STRENGTH_GOOD = 3;
    public static final int NETLEVEL_STRENGTH_MODERATE = 2;
    public static final int NETLEVEL_STRENGTH_POOR = 1;
    public static final int NETLEVEL_STRENGTH_NONE_OR_UNKNOWN = 0;

    static int[] netInfo = new int[2];
    /**
     * Each fix goes to getLocation. A re-enabled provider restarts location, and requesting
     * updates again with the same listener replaces its previous request. A disabled provider
     * stops all updates for this listener.
     */
    private final LocationListener locationListener = new LocationListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(final Location location) {
            getLocation(location);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            startLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {
            stopLocation();
        }
    };




    String mac;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, both only for the task-root instance.
     */
    BatteryReceiver batteryReceiver = new BatteryReceiver();
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    //震动器
    Vibrator vibrator;
    //录音
    AudioRecord audioRecord = null;
    /**
     * Set by startRecord, then read by stopRecord and cancelRecord to find the current file.
     */
    String currentRecordingFilePath = null;
    MediaRecorder mMediaRecorder = null;

    /**
     * FLAG_KEEP_SCREEN_ON is set before the task-root check, so duplicates keep the screen on as
     * well. A non-root duplicate returns early, leaving instance, the receivers and the voice
     * engine bound to the first activity. onDestroy's instance check keeps a duplicate from
     * unregistering a receiver it never registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!isTaskRoot()) {
            return;
        }
        instance = this;
        takeLaunchValues(getIntent());

        //震动器
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        //获取地理位置管理器
        locationManager = (LocationManager) instance.getSystemService(Context.LOCATION_SERVICE);
        //注册广播Intent.ACTION_BATTERY_CHANGED
        registerReceiver(batteryReceiver,filter);
        //语音
        api.SetCallback(instance);
        YouMeManager.Init(this);
        api.setUseMobileNetworkEnabled(true);
        api.init(AppKey, AppSecret, 0, "cn");
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565, 无alpha, 深度16, 模板8
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        stopLocation();
        if (instance == this) {
            unregisterReceiver(batteryReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onEvent(final int iEventType, int iErrorCode, String strChannelID, Object oParam) {
        final String script = "controller.onYouMeEvent(\"" + escapeJsString(String.valueOf(strChannelID)) + "\", " + iEventType + ","+ iErrorCode + ",\"" + escapeJsString(oParam.toString()) + "\")";
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
        String s = "";
        log("OnEvent:event " + iEventType + ",error " + iErrorCode + ",channel " + strChannelID + ",param_" + oParam.toString());
        switch (iEventType)
        {
            case 0:
                s = "Talk 初始化成功" ;//初始化成功
                break;
            case 1:
                s = "Talk 初始化失败";//初始化失败
                break;
            case 2:
                s = "Talk 进入频道成功，频道：" + strChannelID + " 用户id:" + oParam;//进入频道成功
                break;
            case 3:
                s = "Talk 进入频道:" + strChannelID + "失败" + ",code:" + iErrorCode;//进入频道失败
                break;
            case 4:
                s = "Talk 离开单个频道:" + strChannelID;//离开单个频道
                break;
            case 5:
                s = "Talk 离开所有频道，这个回调channel参数为空字符串";//离开所有频道
                break;
            case 6:
                s = "Talk 暂停";//暂停
                break;
            case 7:
                s = "Talk 恢复";//暂停后，恢复成功
                break;
            case 10:
                s = "Talk 正在重连";//正在重连
                break;
            case 11:
                s = "Talk 重连成功";//重连成功
                break;
            case 12:
                s = "录音启动失败，code："+ iErrorCode;
                break;
            case 13:
                s = "背景音乐播放结束,path：" + oParam;
                break;
            case 14:
                s = "背景音乐播放失败,code：" + iErrorCode;
                break;
            case 16:
                s = "其他用户麦克风打开,userid:" + oParam;
                break;
            case 17:
                s = "其他用户麦克风关闭,userid:" + oParam;
                break;
            case 18:
                s = "其他用户扬声器打开,userid:" + oParam;
                break;
            case 19:
                s = "其他用户扬声器关闭,userid:" + oParam;
                break;
            case 20:
                s = "开始讲话,userid:" + oParam;
                break;
            case 21:
                s = "停止讲话userid:" + oParam;
                break;
            case 22:
                s = "我当前讲话的音量级别是,数值：" + iErrorCode;
                break;
            case 23:
                s = "自己的麦克风被其他用户打开，userid：" + oParam;
                break;
            case 24:
                s = "自己的麦克风被其他用户关闭，userid：" + oParam;
                break;
            case 25:
                s = "自己的扬声器被其他用户打开，userid：" + oParam;
                break;
            case 26:
                s = "自己的扬声器被其他用户关闭，userid：" + oParam;
                break;
            case 27:
                s = "取消屏蔽某人语音，userid：" + oParam;
                break;
            case 28:
                s = "屏蔽某人语音,userid：" + oParam;
                break;
            default:
                return;
        }
        log(s);
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private class SignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

           // getAllCellInfo needs fine location, so without it the update is ignored and the
           // previous level stays.
           if (ContextCompat.checkSelfPermission(instance, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }else{
                List<CellInfo> infoList = telephonyManager.getAllCellInfo();

                int dbm = -1;

                if(infoList!=null){

                    // Every reported cell overwrites dbm, so the last cell of a known type in the
                    // list decides the level, not necessarily the serving cell; -1 means no cell
                    // was read.
                    for (CellInfo info : infoList){

                        if (info instanceof CellInfoGsm){
                            CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                            dbm = gsm.getDbm();
                        }else if (info instanceof CellInfoCdma){
                            CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
                            dbm = cdma.getDbm();
                        }else if (info instanceof CellInfoWcdma){
                            // 仅限 API 18+
                            CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                            dbm = wcdma.getDbm();
                        }else if (info instanceof CellInfoLte){
                            CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
                            dbm = lte.getDbm();
                        }
                    }
                }

                int level = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
                if(dbm == -1) {
                    level = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
                }else{
                    // Thresholds in dBm: -85 or above gives 4, -90 or above 3, -100 or above 2,
                    // -110 or above 1. Example: -95 gives 2. Below -110 the method returns and
                    // keeps the previous level rather than storing 0.
                    if(dbm >= -85) {
                        level = NETLEVEL_STRENGTH_GREAT;
                    }else if(dbm >= -90) {
                        level = NETLEVEL_STRENGTH_GOOD;
                    }else if(dbm >= -100) {
                        level = NETLEVEL_STRENGTH_MODERATE;
                    }else if(dbm >= -110) {
                        level = NETLEVEL_STRENGTH_POOR;
                    }else{
                        return;
                    }
                }
                singnalLevel = level;
            }

        }
    }
    /**
     * Registered by initDeviceInfo for signal-strength changes; until then singnalLevel is never
     * updated.
     */
    SignalListener phoneListener = new SignalListener();


    @Override
    public void onMemberChange(String channel, MemberChange[] changes, boolean isUpdate) {

    }

    /**
     * Refreshes launch values when an existing activity receives a new intent, so getRoomID and
     * similar getters can deliver them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        takeLaunchValues(intent);
    }

    //启动参数
    private static void takeLaunchValues(Intent intent) {
        // Bundle.getString with a default keeps the current value when a key is absent or null, so
        // an intent carrying only roomID leaves the other three unchanged.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            roomID = extras.getString("roomID", roomID);
            replayID = extras.getString("replayID", replayID);
            siteID = extras.getString("siteID", siteID);
            clubID = extras.getString("clubID", clubID);
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        api.pauseChannel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_READ_WRITE_REQUEST_CODE) {
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    openPermissionsDialog(2);
                    break;
                }
            }
        }else if(requestCode == PERMISSION_PHONE_STATE_REQUEST_CODE){
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    openPermissionsDialog(1);
                    break;
                }
            }
        }else if(requestCode == PERMISSION_LOCATION_REQUEST_CODE){
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    openPermissionsDialog(0);
                    break;
                }
            }
        }else if(requestCode == PERMISSION_RECORD_AUDIO_REQUEST_CODE){
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    openPermissionsDialog(4);
                    break;
                }
            }
        }else if(requestCode == CALL_REQUEST_CODE){
            for(int result : grantResults){
                if(result != PackageManager.PERMISSION_GRANTED){
                    return;
                }
            }
            if (this.phoneNumber != null){
                call(this.phoneNumber);
            }
        }

    }

    @Override
    public void onRequestRestAPI(int requestID, int errorCode, String query, String result) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        api.resumeChannel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns the first clip item coerced to text, or "" when the clipboard is empty. From Android
     * 10 the clipboard can be read only while the app has input focus; otherwise getPrimaryClip
     * returns null.
     */
    public static String paste() {
        ClipboardManager cm = (ClipboardManager) instance.getApplicationContext().getSystemService(CLIPBOARD_SERVICE);
        ClipData text = cm.getPrimaryClip();
        if (text != null && text.getItemCount() > 0) {
            return text.getItemAt(0).coerceToText(instance).toString();
        }
        return "";
    }

    class BatteryReceiver extends BroadcastReceiver {

        /**
         * Converts level/scale to a percentage with integer math. Example: level 45 and scale 50
         * give 4500 / 50 = 90. The default scale of 100 avoids dividing by zero when the extra is
         * absent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                batteryLevel = intent.getIntExtra("level",0) * 100/intent.getIntExtra("scale",100);
            }
        }

    }

    /**
     * Created lazily by playVoice and cleared by stopPlayer.
     */
    MediaPlayer player = null;

    /**
     * Number waiting for the CALL_PHONE grant; call() stores it and onRequestPermissionsResult
     * reads it.
     */
    String phoneNumber = null;

    /**
     * Requires a non-null player. Clearing the field makes the next playVoice create a new
     * MediaPlayer.
     */
    void stopPlayer() {
        player.stop();
        player.release();
        player = null;
    }

    /**
     * Volatile because stopRecord and cancelRecord clear it on one thread while the polling thread
     * from startRecord reads it.
     */
    volatile boolean isRecording = false;
    /**
     * Millisecond time at which recording started, used by stopRecord's 1000 ms minimum.
     */
    long startRecordTime = 0;

    /**
     * The buffer is sized from available() on a freshly opened local file, which is its length.
     * The method returns null if the file cannot be opened.
     */
    public byte[] readFileToByteArray(String filePath) {
        File file = new File(filePath);
        InputStream in = null;
        byte[] data = null;
        try {
            in = new FileInputStream(file);
            data = new byte[in.available()];
            in.read(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }
    /**
     * Replaces any existing file with a JPEG at quality 80 and returns it; IOExceptions propagate
     * to the caller instead of being caught.
     */
    public File saveFile(Bitmap bm, String fileName) throws IOException {

        File myCaptureFile = new File(fileName);
        if(myCaptureFile.exists()){
            myCaptureFile.delete();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

        return myCaptureFile;
    }


    /**
     * FileOutputStream truncates an existing file, so the bytes replace it completely; they are
     * copied in 1 KB chunks. The method returns null after logging when the path cannot be opened
     * or the write fails.
     */
    public File saveFileToLocal(String name ,byte[] data){
      //定义文件对象
      File file = null;
      InputStream is = null;//创建输入流对象
        FileOutputStream os = null;//创建文件输出流对象
        try {
            file = new File(name);//实例化文件对象
            os = new FileOutputStream(file);//实例化输出流对象
            is = new ByteArrayInputStream(data);//创建输入流对象
            byte buf[] = new byte[1024];//创建缓冲区
            int len = 0;
            while((len = is.read(buf)) != -1){
                os.write(buf,0,len);//写入缓冲去数据
            }
            is.close();//关闭输入流
            os.close();//关闭输出流
            Log.d("保存成功", name);
            return file;
        } catch (FileNotFoundException e) {
            Log.d("保存错误1", e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("保存错误2", e.toString());
            e.printStackTrace();
        }

      return null;
    }

    //微信
    public void sendWXCode(String code){
        // String.valueOf turns a null code into the text "null". The code is escaped before being
        // quoted into controller.wechatAuthSuccess("..."), and any Throwable raised while posting
        // is swallowed.
        try {
            Log.d("sendWXCode", "code");
            final String script = new StringBuffer("controller.wechatAuthSuccess(").append("\"")
                    .append(escapeJsString(String.valueOf(code))).append("\"").append(")").toString();
            this.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }catch (Throwable e){

        }

    }
}
