// Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no script engine here,
// so each script the game would run is logged under one tag.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "evalString";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
