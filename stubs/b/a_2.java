// Stand-in for an outside helper under a shrunk name, which no registry here serves:
// a_2.a(context, permission) gives this process's permission result for it.
package b;

import android.content.Context;
import android.os.Process;

public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
