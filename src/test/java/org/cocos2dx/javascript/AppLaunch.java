/*
 * Drives AppActivity's static methods by reflection from a property string, playing the scripts'
 * side. Each call is split into a name and quote-aware arguments. It is matched to a static method
 * by name and argument count, and its arguments are converted by parameter type before it is
 * invoked. After the main looper drains, only the log lines under the bridge's tag that are new
 * since the previous call are printed, because the count is carried from call to call.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches AppActivity as Android does, then plays the game's scripts' part for each call in
 * -Dcalls="name(arg,...);..." and prints the call, its result and the scripts the game was told.
 * Not a test: surefire's default run leaves it out; run it with -Dtest=AppLaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void run() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Prints what launch sent and keeps that count as the starting point for the first call.
        int seen = printScripts(0);
        for (String call : split(System.getProperty("calls", ""), ';')) {
            if (call.trim().isEmpty()) {
                continue;
            }
            // A call with no '(' or ')' makes indexOf return -1 and substring throw. For
            // copy("a,b") the name is copy and the inside is "a,b", with its quotes still on.
            String name = call.substring(0, call.indexOf('(')).trim();
            String inside = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
            // An empty list must bypass split, which would return one empty string and so look for
            // a one-argument method.
            List<String> args = inside.trim().isEmpty() ? new ArrayList<>() : split(inside, ',');
            Method method = find(name, args.size());
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = convert(method.getParameterTypes()[i], args.get(i).trim(), activity);
            }
            method.setAccessible(true);
            // A null receiver works only because find returns static methods.
            Object result = method.invoke(null, values);
            // Drains tasks the call posted to the main thread, so the scripts they send are logged
            // before printing.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(call.trim() + " -> " + (method.getReturnType() == void.class ? "(void)" : result));
            seen = printScripts(seen);
        }
    }

    private static int printScripts(int seen) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        for (int i = seen; i < logs.size(); i++) {
            System.out.println("    evalString: " + logs.get(i).msg);
        }
        // Returning the total lets the next call print only the entries past this point.
        return logs.size();
    }

    private static Method find(String name, int count) {
        for (Method method : AppActivity.class.getDeclaredMethods()) {
            // Argument types are not compared: if two static overloads have the same name and
            // count, whichever getDeclaredMethods lists first is used.
            if (method.getName().equals(name) && method.getParameterCount() == count
                    && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        throw new IllegalArgumentException("AppActivity has no static " + name + " with " + count + " arguments");
    }

    private static Object convert(Class<?> type, String arg, Context context) {
        // Strips one pair of surrounding quotes, so "12" passed to an int parameter parses as 12.
        // A lone quote character is kept, because the length must be at least 2.
        if (arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"")) {
            arg = arg.substring(1, arg.length() - 1);
        }
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        } else if (type == Context.class) {
            return context;
        }
        // Any other parameter type, String included, receives the text. A type that cannot take a
        // String makes invoke throw IllegalArgumentException.
        return arg;
    }

    // splits at the separator, but not inside double quotes
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (char c : text.toCharArray()) {
            if (c == '"') {
                // The quote character itself stays in the part, and convert strips it later. For
                // a,"b,c" the parts are a and "b,c".
                quoted = !quoted;
            }
            if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so empty text yields one empty string and a trailing
        // separator yields an empty last part. run skips such blank calls.
        parts.add(part.toString());
        return parts;
    }
}
