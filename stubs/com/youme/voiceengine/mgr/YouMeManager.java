// Stand-in for the YouMe voice SDK's loader (the voice service is not to be had here).
package com.youme.voiceengine.mgr;

import android.content.Context;
import android.util.Log;

public class YouMeManager {

    /**
     * Only logs here; nothing is loaded.
     */
    public static void Init(Context context) {
        Log.d("youme", "Init " + context.getPackageName());
    }
}
