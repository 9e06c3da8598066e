// Stand-in for an outside helper under a shrunk name, which no registry here serves:
// d_2.b(context).a() tells whether the app's notifications are on.
package a;

import android.app.NotificationManager;
import android.content.Context;

public class d_2 {

    private final NotificationManager manager;

    private d_2(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static d_2 b(Context context) {
        return new d_2(context);
    }

    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
