/*
 * Checks how AppActivity builds the payment order string. alipay must hand the joined order
 * parameters, followed by the given sign pair, to the pay task on a thread other than the test's.
 * buildOrderParam must form-encode each value and join the pairs with '&' in map order. The SDK's
 * Log callback is the hook that shows what the pay task received and which thread it ran on.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alipay.sdk.interior.Log;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @Test
    public void orderStringAndSignHandedToPayTaskOnAWorkerThread() throws Exception {
        Game.launch();
        // Runs main-looper tasks scheduled up to five simulated seconds ahead, so launch work has
        // finished before the log hook is installed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LinkedBlockingQueue<String> prepared = new LinkedBlockingQueue<>();
        Thread main = Thread.currentThread();
        Log.setupLogCallback(line -> {
            // Only lines logged off the test thread are queued, so a payment prepared on the
            // calling thread leaves the queue empty and the poll below gets nothing.
            if (line.contains("pay prepared: ") && Thread.currentThread() != main) {
                prepared.add(line);
            }
        });

        AppActivity.alipay("2021001", "NO42", "sign=abc");
        String expected = AppActivity.buildOrderParam(AppActivity.buildOrderParamMap("2021001", "NO42", true)) + "&sign=abc";
        // poll returns null if nothing arrives within 20 seconds, and the test then fails with a
        // NullPointerException rather than an assertion message.
        assertTrue(prepared.poll(20, TimeUnit.SECONDS).contains("pay prepared: " + expected));
        assertTrue(expected.contains("app_id=2021001"));
        // A true flag to buildOrderParamMap gives sign_type=RSA2; the sign pair is appended
        // verbatim after '&'.
        assertTrue(expected.contains("sign_type=RSA2"));
    }

    @Test
    public void orderParamsAreUrlEncodedAndJoined() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("biz_content", "{\"out_trade_no\":\"a b&c\"}");
        params.put("charset", "utf-8");
        assertEquals("biz_content=%7B%22out_trade_no%22%3A%22a+b%26c%22%7D&charset=utf-8", AppActivity.buildOrderParam(params));
        // A false flag gives sign_type=RSA instead. The trailing '&' shows that this pair is not
        // the last one in the joined string.
        assertTrue(AppActivity.buildOrderParam(AppActivity.buildOrderParamMap("1", "NO42", false)).contains("sign_type=RSA&"));
    }
}
