/*
 * Shared helpers for the tests. launch builds AppActivity through create, start and resume, and
 * scripts reads back the scripts sent to the game from log entries under the bridge's tag.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The game's side in tests: launches AppActivity as Android does and reads what the game was told. */
final class Game {

    static AppActivity launch() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs what waits on the main thread, then gives every script evalString received. */
    static List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        // Entries pile up for the whole test, so every call returns all scripts so far, oldest
        // first, not just the new ones.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}
