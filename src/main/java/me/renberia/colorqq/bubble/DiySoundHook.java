/*
 * Swaps two of the host's notification tones for user files by hooking MediaPlayer.create(Context,
 * int). After the original call, a resource id that matches one of the two tones is mapped to a
 * file name in the resource directory. If that file exists and a player can be built for it, that
 * player replaces the call's result. Any other id, a missing file or a null player leaves the
 * original result unchanged.
 */
package me.renberia.colorqq.bubble;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.PathUtils;

/**
 * 自定义消息提示音：宿主播放它的两个默认提示音（叮咚、经典）时，改为播放
 * sound_friend.mp3 与 sound_special_friend.mp3（文件存在时）。
 */
public class DiySoundHook extends ReflectBase {

    /** The host's two default tones, the ones SoundSettingActivity asks the user to choose. */
    public static final int TONE_FRIEND = 2131230720;
    public static final int TONE_SPECIAL_FRIEND = 2131230721;

    public DiySoundHook(ClassLoader classLoader) {
    }

    public void install() {
        XposedHelpers.findAndHookMethod(MediaPlayer.class, "create", Context.class, int.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                int tone = (int) param.args[1];
                String name = tone == TONE_FRIEND ? "sound_friend.mp3" : tone == TONE_SPECIAL_FRIEND ? "sound_special_friend.mp3" : null;
                if (name == null)
                    return;
                File sound = new File(PathUtils.getResourceDir() + name);
                if (sound.exists()) {
                    // This is the Uri overload of create, not the hooked int overload, so building
                    // the replacement player does not re-enter this hook.
                    MediaPlayer player = MediaPlayer.create((Context) param.args[0], Uri.fromFile(sound));
                    if (player != null)
                        param.setResult(player);
                }
            }
        });
    }
}
