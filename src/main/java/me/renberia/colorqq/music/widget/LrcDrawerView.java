/*
 * Listens for four broadcast actions while attached to a window and forwards each as a boolean to
 * the static method "c" of a host class, called through XposedHelpers. Show actions pass false and
 * hide actions pass true. The host class must be set through setHostClass first, or the calls are
 * skipped.
 */
package me.renberia.colorqq.music.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;

import de.robv.android.xposed.XposedHelpers;

/**
 * 透明View，收到歌词/列表显示的广播时禁用抽屉，隐藏时重新启用。
 */
public class LrcDrawerView extends View {
    private Class<?> hostClass;

    public LrcDrawerView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check is needed because a switch on a null String throws
            // NullPointerException. Actions not listed fall through with no effect.
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "MUSIC_SHOW_LRC":
                case "MUSIC_SHOW_LIST": {
                    setDrawerEnable(false);
                    break;
                }
                case "MUSIC_HIDE_LRC":
                case "MUSIC_HIDE_LIST": {
                    setDrawerEnable(true);
                    break;
                }
            }
        }
    };

    /**
     * While hostClass is null, broadcasts are dropped and not replayed later.
     */
    private void setDrawerEnable(boolean enable) {
        if (hostClass != null) {
            XposedHelpers.callStaticMethod(hostClass, "c", enable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("MUSIC_SHOW_LRC");
        localIntentFilter.addAction("MUSIC_HIDE_LRC");
        localIntentFilter.addAction("MUSIC_SHOW_LIST");
        localIntentFilter.addAction("MUSIC_HIDE_LIST");
        // The receiver is registered on the application context, which would keep it, and this
        // view, reachable until it is unregistered.
        getContext().getApplicationContext().registerReceiver(musicReceiver, localIntentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This call pairs with the registration in onAttachedToWindow, so the receiver lives only
        // while the view is attached.
        getContext().getApplicationContext().unregisterReceiver(musicReceiver);
    }

    /**
     * drawer 的class
     *
     * @param hostClass
     */
    public void setHostClass(Class<?> hostClass) {
        this.hostClass = hostClass;
    }
}
