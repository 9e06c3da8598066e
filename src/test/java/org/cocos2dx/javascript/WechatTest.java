/*
 * Robolectric tests drive AppActivity's static WeChat calls and check both what reaches WeChat and
 * what comes back to the game. Before each test, the game is launched. installWechat then fakes
 * WeChat by installing a package under its name with the SDK's metadata, and each test calls
 * regToWx before anything else. Outgoing requests are read back from the next started activity's
 * extras and decoded with the SDK's own request classes. Login replies are played back through
 * answer, and what the game received is checked in Game.scripts().
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.cocos2dx.javascript.wxapi.WXEntryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    /**
     * Set fresh by launch for every test; installWechat, sentToWechat and answer all go through
     * its package manager, shadow and package name.
     */
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Game.launch();
    }

    /** The device's part: WeChat installed, signed as the SDK expects unless {@code genuine} is false. */
    private void installWechat(boolean genuine) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // The expected signature is read by reflection from the SDK's private constant, so a
        // genuine install carries exactly what the SDK compares against; genuine=false puts any
        // other value there.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        info.signatures = new Signature[]{new Signature(genuine ? (String) signature.get(null) : "00ff")};
        // From here on, the shadow package manager reports this package as installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** What the app sent WeChat last: the intent's extras. */
    private Bundle sentToWechat() {
        // Robolectric hands out each started intent once, so every call consumes one request; with
        // nothing started it returns null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    @Test
    public void registersWithWechat() throws Exception {
        installWechat(true);
        AppActivity.regToWx("wx123");
        // The registration is the first broadcast the application sent in this test.
        Intent register = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER", register.getAction());
        assertEquals("weixin://registerapp?appid=wx123", register.getStringExtra("_mmessage_content"));
        assertTrue(AppActivity.isWechatUsable());

        // This is WeChat asking apps to re-register; idling the main looper lets the receiver run,
        // and the last broadcast must repeat the wx123 registration, so the app id from regToWx is
        // kept.
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("weixin://registerapp?appid=wx123", sent.get(sent.size() - 1).getStringExtra("_mmessage_content"));
    }

    @Test
    public void wechatIsUsableOnceInstalled() throws Exception {
        AppActivity.regToWx("wx123");
        // Before any WeChat package exists, it is not usable.
        assertFalse(AppActivity.isWechatUsable());
        installWechat(false);
        // A wrongly signed install still counts as usable, so this check needs only the package to
        // be present.
        assertTrue(AppActivity.isWechatUsable());
    }

    @Test
    public void loginAnswerReachesTheGame() throws Exception {
        installWechat(true);
        AppActivity.regToWx("wx123");
        AppActivity.sendWechatAuthRequest();
        // The SendAuth.Req bundle constructor reads the request's fields back out of the extras.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWechat()).scope);

        // The code from an ERR_OK reply is passed quoted into controller.wechatAuthSuccess, and
        // the reply activity finishes itself either way.
        assertTrue(answer(BaseResp.ErrCode.ERR_OK, "thecode").isFinishing());
        assertTrue(Game.scripts().contains("controller.wechatAuthSuccess(\"thecode\")"));
        // A cancelled reply with a null code ends in wechatAuthFailed instead.
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null).isFinishing());
        assertTrue(Game.scripts().contains("controller.wechatAuthFailed()"));
    }

    /** WeChat's part: it answers the login by starting the app's reply activity. */
    private WXEntryActivity answer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = new Bundle();
        // The response is serialized into the bundle that MMessageActV2.send puts on the intent it
        // starts in the app's own package.
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        // The intent is captured rather than run, so WXEntryActivity can be built from it with the
        // token extra added.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup() takes the activity through create, start and resume, so its handling has run
        // before it is returned.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void paySendsPayReqToWechat() throws Exception {
        installWechat(true);
        AppActivity.regToWx("wx123");
        AppActivity.pay("wx123", "partner", "prepay", "Sign=WXPay", "nonce", "1700000000", "sig");

        // Decoding with fromBundle checks that each pay argument lands in its field, in the order
        // appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign.
        PayReq req = new PayReq();
        req.fromBundle(sentToWechat());
        assertEquals("wx123", req.appId);
        assertEquals("partner", req.partnerId);
        assertEquals("prepay", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("nonce", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("sig", req.sign);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesWebPageToChatAndFlippedImageToTimeline() throws Exception {
        installWechat(true);
        AppActivity.regToWx("wx123");
        // With both flags false, the result is a web-page message to a chat session.
        AppActivity.shareToWechat("title", "desc", "https://example.org/room", "thumb.png", false, false);
        SendMessageToWX.Req page = new SendMessageToWX.Req(sentToWechat());
        assertEquals(SendMessageToWX.Req.WXSceneSession, page.scene);
        assertEquals("title", page.message.title);
        assertEquals("desc", page.message.description);
        assertEquals("https://example.org/room", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
        // A thumbnail is attached, although only a file name was passed.
        assertTrue(page.message.thumbData.length > 0);

        // A 1x2 picture, red on top and blue below, makes a vertical flip visible.
        Bitmap picture = Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.RED);
        picture.setPixel(0, 1, Color.BLUE);
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With both flags true, the result is an image message to the timeline, and the text
        // fields are not needed.
        AppActivity.shareToWechat("", "", "", file.getPath(), true, true);
        SendMessageToWX.Req image = new SendMessageToWX.Req(sentToWechat());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.scene);
        byte[] data = ((WXImageObject) image.message.mediaObject).imageData;
        Bitmap sent = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Blue on top and red below means the shared image is the file's picture turned upside
        // down.
        assertEquals(Color.BLUE, sent.getPixel(0, 0));
        assertEquals(Color.RED, sent.getPixel(0, 1));
    }
}
