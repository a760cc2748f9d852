/*
 * Installs Xposed hooks that restyle a host app according to settings read through PrefConfig. The
 * constructor must resolve every host class first; install is then the entry point, and the flags
 * it reads choose which private methods register hooks. Most hooks rewrite a view's background, a
 * returned stream or drawable, or a method's arguments. They take images from
 * PathUtils.getBackgroundDir and colours or drawables from AppEnv ids. Several hooked method and
 * field names are chosen per host version through HostVersionUtil.
 */
package me.renberia.colorqq.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.AppEnv;
import me.renberia.colorqq.ninepatch.HookTargets;
import me.renberia.colorqq.ninepatch.HostVersionUtil;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.ninepatch.SkinNinePatchFactory;

public class ThemeHook extends ReflectBase {

    /**
     * XposedHelpers.findClass throws when a name cannot be resolved, so a missing class makes
     * construction fail before any hook is registered.
     */
    private Class<?> themeManagerClass;
    private Class<?> skinManagerClass;
    private Class<?> skinInitClass;
    private Class<?> stepClass;
    private Class<?> statusBarClass;
    private Class<?> bitmapClass;
    private Class<?> barViewClass;
    /**
     * Most flags are read once, at install time; hookBackgroundSetter reads start_main_bg again
     * each time its hook fires.
     */
    private PrefConfig themeConfig;
    private int themeColor;
    private ClassLoader classLoader;

    public ThemeHook(ClassLoader loader) {
        themeManagerClass = XposedHelpers.findClass(HookTargets.THEME_MANAGER_CLASS, loader);
        skinManagerClass = XposedHelpers.findClass(HookTargets.SKIN_MANAGER_CLASS, loader);
        skinInitClass = XposedHelpers.findClass(HookTargets.SKIN_INIT_CLASS, loader);
        stepClass = XposedHelpers.findClass(HookTargets.STEP_CLASS, loader);
        statusBarClass = XposedHelpers.findClass(HookTargets.STATUS_BAR_CLASS, loader);
        bitmapClass = XposedHelpers.findClass(HookTargets.BITMAP_CLASS, loader);
        // The superclass is used, so the replacement in hookBackgroundSetter targets the a(View,
        // boolean) method declared there.
        barViewClass = XposedHelpers.findClass(HookTargets.BAR_VIEW_CLASS, loader).getSuperclass();
        themeConfig = new PrefConfig();
        themeColor = themeConfig.getInt("theme_main_color");
        classLoader = loader;
    }

    private void hookBackgroundSetter() {
        // The host method is replaced outright and returns null. The View argument gets no
        // background when start_main_bg is set, the theme colour when its class name ends with
        // ImmersiveTitleBar2, and the theme drawable otherwise. The boolean argument is ignored.
        XposedHelpers.findAndHookMethod(barViewClass, "a", View.class, boolean.class, new XC_MethodReplacement() {
            @Override
            protected Object replaceHookedMethod(MethodHookParam param) {
                View view = (View) param.args[0];
                if (view != null) {
                    if (themeConfig.getBoolean("start_main_bg")) {
                        view.setBackground(null);
                    } else if (!view.getClass().getName().endsWith("ImmersiveTitleBar2"))
                        view.setBackgroundResource(AppEnv.THEME_BG_DRAWABLE);
                    else
                        view.setBackgroundColor(view.getContext().getResources().getColor(AppEnv.THEME_BG_COLOR));
                }
                return null;
            }
        });
    }

    private void hookContentView() {
        Class<?> clazz = XposedHelpers.findClass(HookTargets.CONTENT_VIEW_CLASS, classLoader);
        // Every setContentView overload is hooked. After it returns, mContentView gets
        // background_setting.png when that file exists; if the file exists but does not decode,
        // loadBackgroundDrawable returns null and the background is cleared.
        XposedBridge.hookAllMethods(clazz, "setContentView", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                View mContentView = (View) XposedHelpers.getObjectField(param.thisObject, "mContentView");
                if (mContentView != null) {
                    if (new File(PathUtils.getBackgroundDir() + "background_setting.png").exists()) {
                        mContentView.setBackground(loadBackgroundDrawable(PathUtils.getBackgroundDir() + "background_setting.png"));
                    }
                }
            }
        });
    }

    private void replaceSplashImages() {
        // Runs after every AssetManager.open(String) in the process. Only three asset names are
        // redirected, each to a file in the background directory; any other name, or a missing
        // file, leaves the host's stream as it was.
        XposedHelpers.findAndHookMethod(AssetManager.class, "open", String.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                String path = (String) param.args[0];
                FileInputStream inputStream;

                // splash.png and splash.jpg both map to the same background_splash.png.
                if (path.equals("splash.png") || path.equals("splash.jpg")) {
                    File customSplash = new File(PathUtils.getBackgroundDir() + "background_splash.png");
                    if (customSplash.exists())
                        inputStream = new FileInputStream(customSplash);
                    else
                        return;
                } else if (path.equals("splash_logo.png")) {
                    File customLogo = new File(PathUtils.getBackgroundDir() + "background_splash_logo.png");
                    if (customLogo.exists())
                        inputStream = new FileInputStream(customLogo);
                    else
                        return;
                } else
                    return;

                // The host's own stream is closed before it is replaced.
                if (param.getResult() != null) {
                    ((InputStream) param.getResult()).close();
                }
                // The caller receives the custom file's stream in place of the asset stream.
                param.setResult(inputStream);
            }
        });
    }

    /**
     * Used only for theme_mode 2. It adds the setBackgroundDrawable filter and the bar background
     * replacement. It also makes one settings-panel child transparent, repaints immersive and
     * troop views, and reshapes drawer tabs. On some host versions it also clears adapter row
     * backgrounds.
     */
    private void hookImmersiveViews() {
        hookSetBackgroundDrawable();

        // The handler name depends on host generation: p on modern hosts, o on mid hosts, l
        // otherwise. hookSettingMeBackground makes the same choice, so the two must change
        // together.
        XposedHelpers.findAndHookMethod(HookTargets.SETTING_ME_CLASS, classLoader,
                HostVersionUtil.isModernHost() ? "p" : HostVersionUtil.isMidHost() ? "o" : "l", new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                        super.afterHookedMethod(param);
                        ViewGroup vg = (ViewGroup) readFieldOf(param.thisObject, ViewGroup.class, "a");
                        if (vg != null) {
                            // Alpha 0 hides the first child but keeps its layout space, unlike
                            // GONE.
                            vg.getChildAt(0).setAlpha(0);
                        }
                    }
                });

        hookBackgroundSetter();

        Class<?> troopClass = XposedHelpers.findClass("com.tencent.mobileqq.activity.contact.troop.TroopActivity",
                classLoader);
        XposedHelpers.findAndHookMethod(troopClass, "doOnCreate", Bundle.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                // Runs after doOnCreate, once the layout exists, and gives the first child of the
                // container the theme drawable.
                ViewGroup v = ((Activity) param.thisObject).findViewById(AppEnv.TROOP_CONTAINER_ID);
                v.getChildAt(0).setBackgroundResource(AppEnv.THEME_BG_DRAWABLE);
            }
        });

        Class<?> immersiveClass = XposedHelpers.findClass(HookTargets.IMMERSIVE_CLASS, classLoader);

        // When findMethod yields null, method f is hooked instead. Both branches install the same
        // callback, which paints the view in field d with the theme colour after the call.
        Method setImmerMethod = findMethod(immersiveClass, Void.class, "setImmersiveStatus", boolean.class);

        if (setImmerMethod == null) {
            XposedHelpers.findAndHookMethod(HookTargets.IMMERSIVE_CLASS, classLoader, "f", boolean.class, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    View view = (View) readFieldOf(param.thisObject, View.class, "d");
                    if (view != null) {
                        view.setBackgroundColor(view.getContext().getResources().getColor(AppEnv.THEME_BG_COLOR));
                    }
                }
            });
        } else {
            XposedBridge.hookMethod(setImmerMethod, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    View view = (View) readFieldOf(param.thisObject, View.class, "d");
                    if (view != null) {
                        view.setBackgroundColor(view.getContext().getResources().getColor(AppEnv.THEME_BG_COLOR));
                    }
                }
            });
        }

        if (!HostVersionUtil.isMidHost())
            XposedHelpers.findAndHookMethod("com.tencent.mobileqq.activity.aio.panel.PanelIconLinearLayout", classLoader,
                    "a", View.class, XC_MethodReplacement.DO_NOTHING);

        // After g(boolean), each view in SparseArray field a is reset: icon size -1, -1, animation
        // off, icon gravity 0, no padding and wrap-content height. Each TextView in field b is set
        // to GONE.
        XposedHelpers.findAndHookMethod(HookTargets.DRAWER_CLASS, classLoader, "g", boolean.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);

                SparseArray arrViews = (SparseArray) readFieldOf(param.thisObject, SparseArray.class, "a");
                if (arrViews != null) {
                    for (int i = 0; i < arrViews.size(); i++) {
                        View view = (View) arrViews.valueAt(i);

                        XposedHelpers.callMethod(view, "setIconSize", -1, -1);
                        XposedHelpers.callMethod(view, "setAnimEnable", false);
                        XposedHelpers.callMethod(view, "setIconGravity", 0x00);

                        view.setPadding(0, 0, 0, 0);

                        // The height is changed on the params object from getLayoutParams;
                        // setLayoutParams is called again so the view lays out with it.
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        view.setLayoutParams(lp);
                    }
                }

                SparseArray arrTextView = (SparseArray) readFieldOf(param.thisObject, SparseArray.class, "b");
                if (arrTextView != null) {
                    for (int i = 0; i < arrTextView.size(); i++) {
                        TextView txtView = (TextView) arrTextView.valueAt(i);
                        txtView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // On hosts that are not modern, each of these hooks sets colour 0 (fully transparent) on a
        // row view. That view is either the View argument of a(View, int) or the view returned by
        // getGroupView or getChildView.
        if (!HostVersionUtil.isModernHost()) {
            XposedHelpers.findAndHookMethod(HookTargets.EXPANDABLE_ADAPTER_CLASS, classLoader, "a", View.class, int.class, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    View view = (View) param.args[0];
                    view.setBackgroundColor(0);
                }
            });

            XposedHelpers.findAndHookMethod(HookTargets.EXPANDABLE_ADAPTER_CLASS, classLoader, "getGroupView", int.class, boolean.class,
                    View.class, ViewGroup.class, new XC_MethodHook() {
                        @Override
                        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                            super.afterHookedMethod(param);
                            View view = (View) param.getResult();
                            view.setBackgroundColor(0);
                        }
                    });

            XposedHelpers.findAndHookMethod(HookTargets.CHILD_ADAPTER_CLASS, classLoader, "a", View.class, int.class, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    View view = (View) param.args[0];
                    view.setBackgroundColor(0);
                }
            });

            XposedHelpers.findAndHookMethod(HookTargets.CHILD_ADAPTER_CLASS, classLoader, "getChildView", int.class, int.class, boolean.class,
                    View.class, ViewGroup.class, new XC_MethodHook() {
                        @Override
                        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                            super.afterHookedMethod(param);
                            View view = (View) param.getResult();
                            view.setBackgroundColor(0);
                        }
                    });

            // Stored in a local only so it can be passed to the next hook; it clears the returned
            // view like the callbacks above.
            final XC_MethodHook childGroupViewHook = new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    View view = (View) param.getResult();
                    view.setBackgroundColor(0);
                }
            };

            XposedHelpers.findAndHookMethod(HookTargets.CHILD_ADAPTER_CLASS, classLoader, "getGroupView", int.class, boolean.class, View.class,
                    ViewGroup.class, childGroupViewHook);
        }

        // The group adapter depends on a different version test from the block above, so the two
        // sets are registered independently.
        if (!HostVersionUtil.isMidHost()) {
            XposedHelpers.findAndHookMethod(HookTargets.GROUP_ADAPTER_CLASS, classLoader, "a", View.class, int.class, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    View view = (View) param.args[0];
                    view.setBackgroundColor(0);
                }
            });

            XposedHelpers.findAndHookMethod(HookTargets.GROUP_ADAPTER_CLASS, classLoader, "getGroupView", int.class, boolean.class, View.class,
                    ViewGroup.class, new XC_MethodHook() {
                        @Override
                        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                            super.afterHookedMethod(param);
                            View view = (View) param.getResult();
                            view.setBackgroundColor(0);
                        }
                    });
        }
    }

    private void initThemeMode() {

        // Every initTheme overload is replaced. If the first argument reports isLogin, the skin
        // manager singleton is pointed at PathUtils.getSkinRootPath and "theme applied" is logged;
        // otherwise nothing runs.
        XposedBridge.hookAllMethods(themeManagerClass, "initTheme", new XC_MethodReplacement() {
            @Override
            protected Object replaceHookedMethod(MethodHookParam param) {
                if ((boolean) XposedHelpers.callMethod(param.args[0], "isLogin")) {
                    Object skinManager = XposedHelpers.callStaticMethod(skinManagerClass, "getInstances");
                    XposedHelpers.callMethod(skinManager, "setSkinRootPath", getContext(), PathUtils.getSkinRootPath());
                    XposedBridge.log("主题已应用");
                }

                return null;
            }
        });

        // Modes 0 and 1 share a branch and 2 uses the immersive hooks. Any other value adds
        // nothing beyond the initTheme replacement above.
        int themeMode = themeConfig.getInt("theme_mode");

        switch (themeMode) {
            case 0:
            case 1:
                // getCurrentThemeId always returns the fixed id string 2097, whatever theme the
                // host has stored.
                XposedBridge.hookAllMethods(XposedHelpers.findClass(HookTargets.THEME_MANAGER_CLASS, classLoader), "getCurrentThemeId",
                        XC_MethodReplacement.returnConstant("2097"));

                // Only mode 2 (through hookImmersiveViews) and this legacy-host path install the
                // bar background replacement, so one install call never registers it twice.
                if (HostVersionUtil.isLegacyHost()) {
                    hookBackgroundSetter();
                }

                hookNavBarResume();

                break;

            case 2: // 沉浸式
                hookImmersiveViews();

                break;
        }
    }

    /**
     * Works only on mid hosts. Three independent flags each hook one class: drawer backgrounds are
     * removed, blur views become invisible and disabled, and form-item divider paint becomes
     * transparent.
     */
    private void hookHiddenViews() {
        if (!HostVersionUtil.isMidHost())
            return;

        // 移除侧拉背景
        if (themeConfig.getBoolean("hide_drawer_white")) {
            XposedBridge.hookAllConstructors(XposedHelpers.findClass(HookTargets.DRAWER_WHITE_CLASS, classLoader), new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    // The field is i where useAltFieldHost holds and g otherwise. It is chosen
                    // each time a drawer object is built.
                    String drawerFieldName = HostVersionUtil.useAltFieldHost() ? "i" : "g";
                    View view = (View) readFieldOf(param.thisObject, View.class, drawerFieldName);
                    if (view != null)
                        view.setBackground(null);
                }
            });
        }

        // 隐藏 QQ 模糊视图
        if (themeConfig.getBoolean("hide_blur")) {
            XposedBridge.hookAllConstructors(XposedHelpers.findClass("com.tencent.mobileqq.widget.QQBlurView", classLoader), new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                    super.afterHookedMethod(param);
                    View view = (View) param.thisObject;
                    view.setAlpha(0f);
                    view.setEnabled(false);
                }
            });
        }

        // 隐藏 QQ 设置中的分隔线
        if (themeConfig.getBoolean("hide_setting_driver")) {
            XposedHelpers.findAndHookConstructor("com.tencent.mobileqq.widget.FormItemRelativeLayout", classLoader,
                    Context.class, AttributeSet.class, new XC_MethodHook() {
                        // Only the (Context, AttributeSet) constructor is hooked, which is the one
                        // XML inflation uses; items built through other constructors keep their
                        // divider colour.
                        protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                            super.afterHookedMethod(param);
                            Paint paint = (Paint) readFieldOf(param.thisObject, Paint.class, "a");
                            if (paint != null)
                                paint.setColor(0);
                        }
                    });
        }
    }

    private void hookNavBarResume() {
        // After onResume, the holder in field a is checked by class name. Only a holder named
        // NAV_BAR_AIO_NAME has its view field a painted with the theme drawable.
        XposedHelpers.findAndHookMethod(HookTargets.NAV_BAR_CLASS, classLoader, "onResume", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                Object navBarHolder = readFieldOf(param.thisObject,
                        XposedHelpers.findClass(HookTargets.NAV_HOLDER_CLASS, classLoader), "a");
                if (navBarHolder.getClass().getName().equals(HookTargets.NAV_BAR_AIO_NAME)) {
                    View view = (View) readFieldOf(navBarHolder,
                            XposedHelpers.findClass("com.tencent.mobileqq.widget.navbar.NavBarAIO", classLoader), "a");
                    if (view != null) {
                        view.setBackgroundResource(AppEnv.THEME_BG_DRAWABLE);
                    }
                }
            }
        });
    }

    /**
     * Registered only when start_drawer_bg is false. After the version-specific handler runs, the
     * ViewGroup in field a gets background_qqsettingme.png when that file exists.
     */
    private void hookSettingMeBackground() {
        String handlerMethodName = HostVersionUtil.isModernHost() ? "p" : HostVersionUtil.isMidHost() ? "o" : "l";

        XposedHelpers.findAndHookMethod(HookTargets.SETTING_ME_CLASS, classLoader, handlerMethodName, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                ViewGroup vg = (ViewGroup) readFieldOf(param.thisObject, ViewGroup.class, "a");
                if (vg != null) {
                    if (new File(PathUtils.getBackgroundDir() + "background_qqsettingme.png").exists())
                        vg.setBackground(loadBackgroundDrawable(PathUtils.getBackgroundDir() + "background_qqsettingme.png"));
                }
            }
        });
    }

    /**
     * doStep is replaced. The static boolean a is set before initSkin runs, so a repeated or
     * reentrant doStep skips initialisation, and every call returns true whether or not it ran.
     */
    private void hookSkinInit() {
        // 这里是 Step 类中的 doStep 方法

        XposedHelpers.findAndHookMethod(stepClass, "doStep", new XC_MethodReplacement() {
            @Override
            protected Object replaceHookedMethod(MethodHookParam param) {
                if (!XposedHelpers.getStaticBooleanField(stepClass, "a")) {
                    XposedHelpers.setStaticBooleanField(stepClass, "a", true);

                    XposedHelpers.callStaticMethod(stepClass, "initSkin", getContext());
                }

                return true;
            }
        });
    }

    /**
     * Registered together with hookSkinInit, only when theme_jr is false; it applies to every
     * IInit overload on every call.
     */
    private void hookIInit() {
        XposedBridge.hookAllMethods(skinInitClass, "IInit", new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);

                // IInit 的第 6 个参数强制为 true
                param.args[5] = true;
            }
        });
    }

    /**
     * Runs before setBackgroundDrawable on every view in the process. ColorDrawable arguments pass
     * through. For TARGET_VIEW_ID in the three activities matched below, any other argument, null
     * included, becomes the theme drawable.
     */
    private void hookSetBackgroundDrawable() {
        XposedHelpers.findAndHookMethod(View.class, "setBackgroundDrawable", Drawable.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);

                View view = (View) param.thisObject;

                if (param.args[0] instanceof ColorDrawable) {
                    return;
                }

                if (view.getId() == AppEnv.TARGET_VIEW_ID) {
                    // The context's own class name is tested, so a view whose context is a wrapper
                    // rather than the activity does not match.
                    String hostClassName = view.getContext().getClass().getName();

                    if (hostClassName.endsWith("TroopAssistantActivity") || hostClassName.endsWith("LiteActivity")
                            || hostClassName.endsWith("MultiForwardActivity")) {
                        param.args[0] = view.getContext().getResources().getDrawable(AppEnv.THEME_BG_DRAWABLE);
                    }
                }
            }
        });
    }

    /**
     * Any non-null drawable that is not already a ColorDrawable becomes a flat ColorDrawable of
     * the theme colour. Null and ColorDrawable arguments pass through, so the host can still clear
     * the bar or set a plain colour.
     */
    private void hookStatusBarDrawable() {
        XposedHelpers.findAndHookMethod(statusBarClass, "setStatusBarDrawable", Drawable.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);

                if (param.args[0] != null) {
                    if (!(param.args[0] instanceof ColorDrawable)) {
                        param.args[0] = new ColorDrawable(getContext().getResources().getColor(AppEnv.THEME_BG_COLOR));
                    }
                }
            }
        });
    }

    /**
     * Splash and content-view replacements are registered whenever this runs; the drawer and main
     * backgrounds are registered only when their start_ flags are false.
     */
    private void applyBackgrounds() {
        replaceSplashImages();

        hookContentView();

        if (!themeConfig.getBoolean("start_drawer_bg"))
            hookSettingMeBackground();

        if (!themeConfig.getBoolean("start_main_bg"))
            hookResourcesDrawable();
    }

    /**
     * The file is decoded once to test for a nine-patch. A nine-patch becomes a NinePatchDrawable
     * over that bitmap, while a plain image is decoded again by BitmapDrawable from the path.
     * Returns null for a missing or undecodable file, and callers pass that null on as is.
     */
    private Drawable loadBackgroundDrawable(String path) {

        File bgFile = new File(path);

        if (bgFile.exists()) {

            Bitmap bitmap = BitmapFactory.decodeFile(path);

            if (bitmap != null) {

                if (SkinNinePatchFactory.isNinePatch(bitmap)) {

                    // The empty Rect gives the drawable zero padding.
                    return new NinePatchDrawable(getContext().getResources(), bitmap,
                            bitmap.getNinePatchChunk(), new Rect(), null);

                } else {
                    return new BitmapDrawable(getContext().getResources(), bgFile.getPath());
                }
            }
        }

        return null;
    }

    /**
     * Runs after every Resources.getDrawable(int, Theme) in the process. The resource's file path
     * is read through getValue, and only bg_texture_theme_version2.xml is swapped for
     * background_main.png, when that file exists.
     */
    private void hookResourcesDrawable() {
        XposedHelpers.findAndHookMethod(Resources.class, "getDrawable", int.class, Resources.Theme.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                int id = (int) param.args[0];
                // Id 0 is never a valid resource, and getValue would throw NotFoundException for
                // it.
                if (id == 0)
                    return;
                TypedValue value = new TypedValue();
                ((Resources) param.thisObject).getValue(id, value, true);
                // value.string is null for plain values such as colours, which are skipped. For
                // res/drawable/bg_texture_theme_version2.xml the text after the last slash is the
                // bare file name; a path with no slash gives index -1 + 1 = 0, the whole string.
                if (value.string != null) {
                    String path = value.string.toString();
                    if ("bg_texture_theme_version2.xml".equals(path.substring(path.lastIndexOf("/") + 1))) {
                        if (new File(PathUtils.getBackgroundDir() + "background_main.png").exists())
                            param.setResult(loadBackgroundDrawable(PathUtils.getBackgroundDir() + "background_main.png"));
                    }
                }
            }
        });
    }

    /**
     * Each call registers every selected hook again. hookHiddenViews runs regardless of
     * theme_use_theme, the skin hooks depend only on theme_jr, and the bubble and font hooks on
     * their own flags.
     */
    public void install() {
        hookHiddenViews();

        if (themeConfig.getBoolean("theme_use_theme")) {
            XposedBridge.log("ColorQQ:开始载入主题");
            applyBackgrounds();
            initThemeMode();
            hookStatusBarDrawable();
        }

        if (!themeConfig.getBoolean("theme_jr")) {
            hookSkinInit();
            hookIInit();
        }

        // Either bubble flag makes a(String, Options) return null without running the host code.
        if (themeConfig.getBoolean("theme_useNormalBubble") || themeConfig.getBoolean("start_diy_bubble")) {
            XposedHelpers.findAndHookMethod(bitmapClass, "a", String.class, BitmapFactory.Options.class,
                    XC_MethodReplacement.returnConstant(null));
        }

        // The font method a becomes a no-op. When findMethod finds the boolean b(FONT_TYPE_B)
        // method, it is forced to return false; otherwise only the first hook is in place.
        if (themeConfig.getBoolean("theme_useNormalFont")) {
            XposedHelpers.findAndHookMethod(HookTargets.FONT_CLASS, classLoader, "a", HookTargets.FONT_TYPE_A, HookTargets.FONT_TYPE_B,
                    XC_MethodReplacement.DO_NOTHING);

            Class<?> futClass = XposedHelpers.findClass(HookTargets.FONT_UTIL_CLASS, classLoader);
            Method useExtLibMethod = findMethod(futClass, boolean.class, "b",
                    XposedHelpers.findClass(HookTargets.FONT_TYPE_B, classLoader));

            if (useExtLibMethod != null) {
                XposedBridge.hookMethod(useExtLibMethod, XC_MethodReplacement.returnConstant(false));
            }
        }
    }

}
