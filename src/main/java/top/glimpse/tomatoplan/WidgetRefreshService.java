/*
 * IntentService that answers each delivered intent by broadcasting a widget refresh action, and
 * refuses binding by returning null.
 */
package top.glimpse.tomatoplan;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class WidgetRefreshService extends IntentService {

    public WidgetRefreshService() {
        super("WidgetRefresh-service");
    }

    void refreshWidget() {
        Intent intent = new Intent("top.glimpse.tomatoplan.stackwidget.REFRESH_WIDGET");
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage("top.glimpse.tomatoplan");
        sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        refreshWidget();
    }
}
