/*
 * Puts a saved hint text on the host's chat input box. After each constructor of the input class
 * runs, the hint of the new instance is replaced.
 */
package me.renberia.colorqq.theme;

import android.widget.EditText;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.HookTargets;
import me.renberia.colorqq.ninepatch.PrefConfig;

/**
 * 聊天界面输入框的提示文字（chat_hint）
 */
public class ChatHintHook extends ReflectBase {

    private final ClassLoader classLoader;
    private final PrefConfig prefs = new PrefConfig();

    public ChatHintHook(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void install() {
        // Read once from the settings copy. An empty or absent chat_hint installs no hook at all,
        // leaving the host's own hint.
        final String hint = prefs.getString("chat_hint");
        if (hint.isEmpty())
            return;
        XposedBridge.hookAllConstructors(XposedHelpers.findClass(HookTargets.CHAT_INPUT_CLASS, classLoader), new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                ((EditText) param.thisObject).setHint(hint);
            }
        });
    }
}
