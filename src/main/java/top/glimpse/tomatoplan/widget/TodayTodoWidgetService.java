/*
 * Hands each list binding a TodayTodoRemoteViewsFactory built from its Intent, which carries the
 * widget id.
 */
package top.glimpse.tomatoplan.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class TodayTodoWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TodayTodoRemoteViewsFactory(getApplicationContext(), intent);
    }
}
