/*
 * Holds the app_name string resource ID of the app's R class in a static constant.
 */
package b0;

import org.cocos2dx.javascript.R;

public final class b_2 {

    public static final int a = R.string.app_name;
}
