package top.glimpse.tomatoplan;

import android.app.Application;

import top.glimpse.tomatoplan.mmkvholder.MMKVHolder;

/**
 * The app's Application. Java code reaches it through getInstance(), Kotlin code also through the
 * instance field.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // MMKV must be initialised before WidgetMMKV or any other MMKVHolder is read.
        MMKVHolder.Companion.setContext(this);
    }
}
