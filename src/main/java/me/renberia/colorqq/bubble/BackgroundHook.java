/*
 * Puts a full-size picture behind two host screens by hooking them through Xposed. install checks
 * once whether each picture file exists, and a hook is registered only for a file present at that
 * moment. The drawer hook also needs the start_drawer_bg preference. Each hook builds a view
 * through backgroundView and inserts it as child 0, so it draws beneath the screen's existing
 * children. backgroundView chooses a GIF view, a nine-patch drawable or a plain bitmap from the
 * file's contents, not from its name.
 */
package me.renberia.colorqq.bubble;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.HookTargets;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.ninepatch.SkinNinePatchFactory;
import me.renberia.colorqq.widget.GifView;

/**
 * 侧滑栏与聊天界面的全屏背景：fullBackground_drawer.bitmap（需开启 start_drawer_bg）与
 * fullBackground_chat.bitmap，静态图片、点九图片或动态图片。
 */
public class BackgroundHook extends ReflectBase {

    /** The tag of the drawer's background view. */
    public static final String DRAWER_BACKGROUND = "fullBackground_drawer";

    private final ClassLoader classLoader;
    private final PrefConfig prefs = new PrefConfig();

    public BackgroundHook(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void install() {
        // The file's existence is read only at install time, so a picture added later has no
        // effect until install runs again.
        final File drawerBackground = new File(PathUtils.getBackgroundDir() + "fullBackground_drawer.bitmap");
        if (prefs.getBoolean("start_drawer_bg") && drawerBackground.exists()) {
            XposedBridge.hookAllConstructors(XposedHelpers.findClass(HookTargets.SETTING_ME_CLASS, classLoader), new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    // The drawer is the ViewGroup field found by its type name on the newly
                    // constructed object, so the hook relies on that object holding one.
                    ViewGroup drawer = (ViewGroup) getFieldByTypeName(param.thisObject, "ViewGroup");
                    View background = backgroundView(drawer, drawerBackground);
                    background.setTag(DRAWER_BACKGROUND); // SettingsHook keeps it under its panel
                    drawer.addView(background, 0);
                }
            });
        }
        final File chatBackground = new File(PathUtils.getBackgroundDir() + "fullBackground_chat.bitmap");
        if (chatBackground.exists()) {
            XposedHelpers.findAndHookMethod(HookTargets.CHAT_ACTIVITY, classLoader, "doOnCreate", Bundle.class, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    // android.R.id.content is the activity's content frame, so child 0 places the
                    // picture under the whole chat layout.
                    ViewGroup content = (ViewGroup) ((Activity) param.thisObject).findViewById(android.R.id.content);
                    content.addView(backgroundView(content, chatBackground), 0);
                }
            });
        }
    }

    /** A view filling its parent with the picture: a playing GIF, a nine-patch or a plain image. */
    private View backgroundView(ViewGroup parent, File file) throws IOException {
        View view;
        InputStream input = new FileInputStream(file);
        byte[] header = new byte[4];
        // Only the first four bytes decide: read in ISO-8859-1, each byte maps to one character,
        // and "GIF8" marks a GIF. A file shorter than four bytes is treated as an image.
        boolean gif = input.read(header) == 4 && new String(header, "ISO-8859-1").startsWith("GIF8");
        input.close();
        if (gif) {
            GifView gifView = new GifView(parent.getContext());
            input = new FileInputStream(file);
            // A fresh stream is opened because the first one already consumed the header bytes.
            // This stream is closed as soon as setMovieStream returns.
            gifView.setMovieStream(input);
            input.close();
            view = gifView;
        } else {
            view = new View(parent.getContext());
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // A compiled nine-patch keeps its chunk after decoding, so it stretches by its own
            // divisions. The empty Rect gives the drawable zero padding. Any other bitmap is drawn
            // as a plain BitmapDrawable.
            view.setBackground(SkinNinePatchFactory.isNinePatch(bitmap)
                    ? new NinePatchDrawable(parent.getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null)
                    : new BitmapDrawable(parent.getResources(), bitmap));
        }
        // MATCH_PARENT on both axes makes the picture fill the parent it is added to.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
