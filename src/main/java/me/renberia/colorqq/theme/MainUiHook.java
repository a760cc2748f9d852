/*
 * Installs Xposed hooks that restyle the host app's main screen and its tabbed fragment. The
 * onViewCreated hook in hookLifecycle captures the root FrameLayout, the TabHost around it, the
 * Context and the colours, and then builds the custom tab bar, the floating action menu, the
 * top-bar icons, a reminder dialog and the background. The onTabChanged hook and the badge hooks
 * keep the custom tab bar in step with the host's tabs and unread counts. The createTabContent
 * hook walks each new tab's view tree to hide or pad its top-bar views, and the search-bar hooks
 * hide the search header. The later callbacks read the fields that onViewCreated fills in, and
 * installHooks runs the three install steps only once per instance.
 */
package me.renberia.colorqq.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.floating.action.menu.FabButton;
import com.floating.action.menu.FabMenu;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.renberia.colorqq.R;
import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.AccountHelper;
import me.renberia.colorqq.ninepatch.ActionLauncher;
import me.renberia.colorqq.ninepatch.AppEnv;
import me.renberia.colorqq.ninepatch.DensityUtil;
import me.renberia.colorqq.ninepatch.HookTargets;
import me.renberia.colorqq.ninepatch.HostVersionUtil;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.ninepatch.SkinNinePatchFactory;
import me.renberia.colorqq.widget.GifView;
import me.renberia.colorqq.widget.MainPager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义主页面
 *
 */
public class MainUiHook extends ReflectBase {

    /**
     * Host classes resolved once by the constructor; the hooks below attach to them or call their
     * static methods.
     */
    private Class<?> tabHostClass;
    private Class<?> mainFragmentClass;
    private Class<?> immersiveUtilClass;
    private Class<?> messageClass;
    private Class<?> sessionClass;
    private Class<?> qqCoreClass;
    private Class<?> gifUtilClass;
    private Class<?> activityClass;
    private Class<?> troopClass;
    private Class<?> profileClass;
    private ClassLoader classLoader;

    /**
     * View state captured by the onViewCreated hook. It stays null until that hook has run, so
     * callbacks that fire earlier must tolerate null.
     */
    private Context context;
    private TabHost tabHost;
    private FrameLayout rootLayout;
    private MainPager viewPager;
    private View searchHeaderView;
    private int screenWidth;

    /**
     * Both colours are resolved in onViewCreated before the tab bar and menu are built, and later
     * code only reads them.
     */
    private int fabColor;
    private CommonTabLayout tabLayout;
    private int tabColor;
    /**
     * Every sub-button created by addFabButton, in creation order; updateFabIcons walks this list
     * when the menu opens.
     */
    private ArrayList<FabButton> fabButtons = new ArrayList<FabButton>();
    /**
     * Counts reselect callbacks since the last onTabSelect; see onTabReselect.
     */
    private int tabReselectCount = 0;
    /**
     * Makes installHooks run at most once per instance, so hooks are not stacked on the same
     * methods.
     */
    private boolean hooksInstalled = false;
    /**
     * Set the first time setupTabBar builds a tab bar, so the badge hooks are installed only once
     * even if onViewCreated fires again.
     */
    private boolean badgesHooked = false;

    private Map<String, View> viewCache = new HashMap<String, View>(4);
    private PrefConfig prefs = new PrefConfig();

    /**
     * Fallback for the "fab_button_json" preference: five buttons, each with the four keys
     * addFloatingMenu requires (title, icon file name, onClick action key for dispatchMenuAction,
     * buttonSize).
     */
    private final String defaultTabJson = "[{\"title\":\"QQ空间\",\"icon\":\"icon_qzone.png\",\"onClick\":\"qzone\",\"buttonSize\":1},"
            + "{\"title\":\"扫一扫\",\"icon\":\"icon_scan.png\",\"onClick\":\"scan\",\"buttonSize\":1},"
            + "{\"title\":\"加好友\",\"icon\":\"icon_add_friend.png\",\"onClick\":\"addFriend\",\"buttonSize\":1},"
            + "{\"title\":\"收付款\",\"icon\":\"icon_money.png\",\"onClick\":\"money\",\"buttonSize\":1},"
            + "{\"title\":\"退出QQ\",\"icon\":\"icon_exit.png\",\"onClick\":\"exit\",\"buttonSize\":1}]";

    /**
     * Each findClass call throws if a name in HookTargets does not resolve, so construction fails
     * as a whole instead of leaving a null class field.
     */
    public MainUiHook(ClassLoader loader) {
        tabHostClass = XposedHelpers.findClass(HookTargets.tabHostClassName, loader);
        mainFragmentClass = XposedHelpers.findClass(HookTargets.mainFragmentClassName, loader);
        immersiveUtilClass = XposedHelpers.findClass(HookTargets.immersiveUtilClassName, loader);
        messageClass = XposedHelpers.findClass(HookTargets.messageClassName, loader);
        sessionClass = XposedHelpers.findClass(HookTargets.sessionClassName, loader);
        qqCoreClass = XposedHelpers.findClass(HookTargets.qqCoreClassName, loader);
        gifUtilClass = XposedHelpers.findClass(HookTargets.gifUtilClassName, loader);
        activityClass = XposedHelpers.findClass(HookTargets.activityClassName, loader);
        troopClass = XposedHelpers.findClass(HookTargets.troopClassName, loader);
        profileClass = XposedHelpers.findClass(HookTargets.profileClassName, loader);
        classLoader = loader;
    }

    /**
     * Runs from the onViewCreated hook, after rootLayout, context and tabColor are set. It only
     * reads children 0 and 1 of rootLayout, which is why it runs before showBackground inserts
     * views at index 0.
     */
    private void setupTabBar() {
        //隐藏原来标签条
        if (prefs.getBoolean("tab_hide_origin")) {
            // Full hide: a bottom margin of -56dp pulls the first child 56dp past rootLayout's
            // bottom edge, and the original TabWidget and the view at index 1 are shrunk to 0x0 so
            // they take no space.
            FrameLayout.LayoutParams layoutParams0 = (FrameLayout.LayoutParams) rootLayout.getChildAt(0).getLayoutParams();
            layoutParams0.bottomMargin = DensityUtil.dp(context, -56);

            final TabWidget tabWidget = (TabWidget) rootLayout.findViewById(android.R.id.tabs);
            View line = rootLayout.getChildAt(1);
            line.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
            tabWidget.setLayoutParams(new FrameLayout.LayoutParams(0, 0));//隐藏原来的标签条
        } else if (prefs.getBoolean("tab_hide_origin_bg") || prefs.getBoolean("start_main_bg")) {
            // Partial hide, used when the original bar is kept but a background should show
            // through: same -56dp margin, but the TabWidget stays in place with a transparent
            // background.
            FrameLayout.LayoutParams layoutParams0 = (FrameLayout.LayoutParams) rootLayout.getChildAt(0).getLayoutParams();
            layoutParams0.bottomMargin = DensityUtil.dp(context, -56);
            TabWidget tabWidget = (TabWidget) rootLayout.findViewById(android.R.id.tabs);
            tabWidget.setBackgroundColor(Color.TRANSPARENT);
        }

        //使用标签条
        if (prefs.getBoolean("tab_use")) {
            // Builds the custom tab bar as an overlay pinned to the top of rootLayout, full width.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
            // The static call returns an int, and only the value 1 counts as immersive below.
            int isImmersive = (Integer) XposedHelpers.callStaticMethod(immersiveUtilClass, "isSupporImmersive");
            // getIdentifier returns 0 when the host has no such dimen, and
            // getDimensionPixelSize(0) then throws Resources.NotFoundException.
            int resTitleBarHeightId = context.getResources().getIdentifier("title_bar_height", "dimen", context.getPackageName());
            int titleBarHeight = context.getResources().getDimensionPixelSize(resTitleBarHeightId);

            int statusBarHeight;
            Method method;
            // findMethod looks up a static int method taking a Context, first under the short
            // name, then under the descriptive name. If neither exists, method stays null, invoke
            // throws a NullPointerException, the catch logs it, and the status bar height falls
            // back to 0.
            method = findMethod(immersiveUtilClass, int.class, "a", Context.class);
            if (method == null) {
                method = findMethod(immersiveUtilClass, int.class, "getStatusBarHeight", Context.class);
            }
            try {
                statusBarHeight = (int) method.invoke(null, context);
            } catch (Exception e) {
                statusBarHeight = 0;
                XposedBridge.log(e);
            }
            // Immersive case: the bar sits below status bar plus title bar, e.g. 24px + 48px =
            // 72px. Otherwise the content starts below the status bar, and the bar sits below the
            // title bar alone.
            if (isImmersive == 1) {
                titleBarHeight += statusBarHeight;
            }
            params.gravity = Gravity.TOP;
            params.topMargin = titleBarHeight;
            // Height comes from "tab_height" in dp (default 54), converted to pixels;
            // hideTopBarViews uses the same preference for its placeholder, so the two stay the
            // same height.
            params.height = DensityUtil.dp(context, prefs.getInt("tab_height", 54));
            // The bar is created with the module's own package context rather than the host
            // context.
            tabLayout = new CommonTabLayout(getModuleContext(context));
            tabLayout.setTag("tab");

            // With a full-screen main background the bar is transparent so the image shows
            // through; otherwise it uses tabColor.
            tabLayout.setBackgroundColor(prefs.getBoolean("start_main_bg") ? Color.TRANSPARENT : tabColor);
            tabLayout.setTextSelectColor(Color.WHITE);
            tabLayout.setIndicatorHeight(DensityUtil.dp(context, prefs.getInt("tab_IndicatorHeight", 2)));
            tabLayout.setIndicatorColor(prefs.getInt("tab_IndicatorColor", Color.WHITE));
            tabLayout.setIndicatorCornerRadius(DensityUtil.dp(context, prefs.getInt("tab_IndicatorCornerRadius", 1)));
            tabLayout.setIndicatorAnimDuration(200);
            tabLayout.setUnreadBackground(Color.WHITE);
            tabLayout.setUnreadTextColor(tabColor);
            // "tab_ban_tint" picks transparent as the icon tint colour; when it is off, both
            // selected and unselected icons are tinted white.
            if (!prefs.getBoolean("tab_ban_tint")) {
                tabLayout.setSelectIconColor(Color.WHITE);
                tabLayout.setUnSelectIconColor(Color.WHITE);
            } else {
                tabLayout.setSelectIconColor(Color.TRANSPARENT);
                tabLayout.setUnSelectIconColor(Color.TRANSPARENT);
            }

            // Exactly three tabs, whose icons are read from the paths named "tab_icon0",
            // "tab_icon1" and "tab_icon2". Tab positions 0..2 map to the host tabs as handled in
            // the listener below.
            ArrayList<CustomTabEntity> tabEntities = new ArrayList<CustomTabEntity>();
            for (int tabIndex = 0; tabIndex < 3; tabIndex++) {
                final int finalTabIndex = tabIndex;
                tabEntities.add(new CustomTabEntity.IconTabEntity() {
                    @Override
                    public Drawable getTabIcon() {
                        return new BitmapDrawable(context.getResources(), PathUtils.getNamedPath("tab_icon" + finalTabIndex));
                    }
                });
            }
            tabLayout.setTabData(tabEntities);
            tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabReselect(int position) {
                    // The counter is reset to 0 only by the other callback. From the second call
                    // in a row onward, the position is also passed to tabLayout.hideMsg before the
                    // host tab is switched.
                    tabReselectCount++;
                    if (tabReselectCount > 1) {
                        tabLayout.hideMsg(position);
                    }
                    // Position 2 always goes to the host's last tab, whatever the tab count; for
                    // example, with five host tabs it selects index 4. Positions 0 and 1 select
                    // the host tab with the same index.
                    if (tabHost != null) {
                        if (position == 2) {
                            tabHost.setCurrentTab(tabHost.getTabWidget().getChildCount() - 1);
                        } else {
                            tabHost.setCurrentTab(position);
                        }
                    }
                }

                @Override
                public void onTabSelect(int position) {
                    tabReselectCount = 0;
                    if (tabHost != null) {
                        if (position == 2) {
                            tabHost.setCurrentTab(tabHost.getTabWidget().getChildCount() - 1);
                        } else {
                            tabHost.setCurrentTab(position);
                        }
                    }
                }
            });
            // Appended last, so it is drawn above the views already in rootLayout.
            rootLayout.addView(tabLayout, params);
            // The badge hooks are installed only when the custom tab bar exists, since they write
            // straight into tabLayout, and only once: they reach the newest bar through the field.
            if (!badgesHooked) {
                badgesHooked = true;
                hookUnreadBadges();
            }
        }
    }

    /**
     * Mirrors the host's unread counts onto the custom tab bar. Both hooks run before the host
     * methods and only read their arguments, so the host's own handling is unchanged. They write
     * to the tabLayout field, which setupTabBar assigns before calling this.
     */
    private void hookUnreadBadges() {
        // First overload (int, int, Object). Only the combination event 32, mode 16 with an
        // Integer payload is handled; it drives the badge on tab 0.
        XposedHelpers.findAndHookMethod(mainFragmentClass, "a", int.class, int.class, Object.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);
                int event = (int) param.args[0];
                int mode = (int) param.args[1];
                Object arg = param.args[2];
                // A count of 0 hides the badge, and any other value is shown as is; e.g. 5 shows
                // "5" on tab 0.
                if (mode == 16 && arg instanceof Integer && event == 32) {
                    Integer num = (Integer) arg;
                    if (num != 0) {
                        tabLayout.showMsg(0, num);
                    } else {
                        tabLayout.hideMsg(0);
                    }
                }
            }
        });

        // Second overload (int, message). Type 33 drives the badge on tab 1 and type 34 the badge
        // on tab 2; other types are ignored.
        XposedHelpers.findAndHookMethod(mainFragmentClass, "a", int.class, messageClass, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);
                int type = (int) param.args[0];
                Object message = param.args[1];
                // The text is read reflectively from the message's "red_content" field via get().
                // An empty string hides the badge; otherwise it is parsed with Integer.valueOf, so
                // "3" shows 3.
                if (message != null) {
                    String result = (String) XposedHelpers.callMethod(
                            XposedHelpers.getObjectField(message, "red_content"), "get");
                    switch (type) {
                        case 33:
                            // Integer.valueOf throws NumberFormatException for non-numeric text,
                            // so this branch depends on the field holding digits whenever it is
                            // not empty.
                            if (!result.equals("")) {
                                tabLayout.showMsg(1, Integer.valueOf(result));
                            } else {
                                tabLayout.hideMsg(1);
                            }
                            break;
                        case 34:
                            if (!result.equals("")) {
                                tabLayout.showMsg(2, Integer.valueOf(result));
                            } else {
                                tabLayout.hideMsg(2);
                            }
                            break;
                    }
                } else {
                    // With no message object, the badge for the given type is cleared.
                    switch (type) {
                        case 33:
                            tabLayout.hideMsg(1);
                            break;
                        case 34:
                            tabLayout.hideMsg(2);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Installs the two hooks that drive the main screen: onViewCreated builds everything once the
     * host's fragment view exists, and onTabChanged keeps the custom bar's selection in sync.
     */
    private void hookLifecycle() {
        // An after hook, so the host has already built its own views, which the methods below find
        // by child index.
        XposedHelpers.findAndHookMethod(mainFragmentClass, "onViewCreated", View.class, Bundle.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                // getFieldByTypeName finds the fragment's field whose type is named
                // "DragFrameLayout"; its parent is expected to be the TabHost, and the cast fails
                // otherwise.
                rootLayout = (FrameLayout) getFieldByTypeName(param.thisObject, "DragFrameLayout");
                tabHost = (TabHost) rootLayout.getParent();
                context = rootLayout.getContext();
                screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                // Mode 0 takes the host's default colour resource; any other mode uses the stored
                // custom colour, falling back to the opaque teal given by the literal.
                fabColor = prefs.getInt("fab_mode") == 0 ? context.getResources().getColor(AppEnv.defaultColorRes) : prefs.getInt("fab_mainColor", Color.parseColor("#ff009688"));
                tabColor = (prefs.getInt("tab_mode") == 0) ? context.getResources().getColor(AppEnv.defaultColorRes) : prefs.getInt("tab_mainColor", Color.parseColor("#ff009688"));

                // Order matters: colours are set first because the tab bar and menu read them; the
                // tab bar and menu only append children, so the title-bar index used by
                // applyTopBarOptions still holds; showBackground comes last because it inserts at
                // index 0 and would shift every earlier child index.
                setupTabBar();
                addFloatingMenu(rootLayout);
                applyTopBarOptions();
                showThemeDialog();
                showBackground();
            }
        });

        // A before hook on the host's tab switch. It matches the tab id by substring and moves the
        // custom tab bar (and the pager, if set) to 0, 1 or 2. Ids that match none of the three
        // are ignored.
        XposedHelpers.findAndHookMethod(mainFragmentClass, "onTabChanged", String.class, new XC_MethodHook() {
            @Override
            protected void beforeHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);
                String tabId = (String) param.args[0];
                // The checks run in order, so an id containing "Conversation" never reaches the
                // other two tests.
                if (tabId.contains("Conversation")) {
                    if (tabLayout != null) {
                        tabLayout.setCurrentTab(0);
                    }
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0);
                    }
                } else if (tabId.contains(HookTargets.addTabName)) {
                    if (tabLayout != null) {
                        tabLayout.setCurrentTab(1);
                    }
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                    }
                } else if (tabId.contains(HookTargets.moreTabClassName)) {
                    if (tabLayout != null) {
                        tabLayout.setCurrentTab(2);
                    }
                    if (viewPager != null) {
                        viewPager.setCurrentItem(2);
                    }
                }
            }
        });
    }

    private void addSearchIcon(FrameLayout rootLayout) {
        // The title bar's child index depends on the host layout version: 3 for the new layout, 2
        // otherwise.
        int index = HostVersionUtil.isNewLayout() ? 3 : 2;
        RelativeLayout titleBar = (RelativeLayout) rootLayout.getChildAt(index);
        // MATCH_PARENT, so ALIGN_PARENT_RIGHT places the icon at the screen edge.
        titleBar.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A plain View is used as the icon, with the image as its background: 30dp square,
        // vertically centred, 12dp from the right edge. A tap opens the host search.
        View ic_search = new View(titleBar.getContext());
        final RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                DensityUtil.dp(context, 30), DensityUtil.dp(context, 30));
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.rightMargin = DensityUtil.dp(context, 12);
        ic_search.setBackground(new BitmapDrawable(context.getResources(), (PathUtils.getBundledIconPath("icon_search.png"))));
        ic_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLauncher.openSearch(context, classLoader);
            }
        });
        titleBar.addView(ic_search, rightParams);
    }

    /**
     * Shown only when "start_main_bg" is set, the static membership check returns true and the
     * background file exists. The membership result is also stored on AccountHelper for other code
     * to read.
     */
    private void showBackground() {
        if (prefs.getBoolean("start_main_bg")) {
            // The membership check is called with the current account's uin and the fixed second
            // argument.
            boolean troopMember = (boolean) XposedHelpers.callStaticMethod(XposedHelpers.findClass(HookTargets.troopMemberUtilClassName, classLoader), "isTroopMember", AccountHelper.getUin(), "123456789");
            AccountHelper.troopMember = troopMember;
            if (!troopMember) {
                return;
            }
            // The file name is appended directly to getBackgroundDir(), so that path must end with
            // a separator.
            File background = new File(PathUtils.getBackgroundDir() + "fullBackground_main.bitmap");
            if (background.exists()) {
                View bkgView = new View(context);
                bkgView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // GIF files are played through GifView; any other file goes through
                // decodeBackground.
                if ((boolean) XposedHelpers.callStaticMethod(gifUtilClass, "isGifFile", background)) {
                    GifView gifView = new GifView(context);
                    try {
                        // The stream is closed right after setMovieStream. If opening or reading
                        // fails, the exception is printed and no GifView is added.
                        InputStream fis = new FileInputStream(background);
                        gifView.setMovieStream(fis);
                        fis.close();
                        rootLayout.addView(gifView, 0, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // decodeBackground returns a ColorDrawable only when the file is missing or
                    // cannot be decoded, so that type is used here as the failure signal. The
                    // white fallback is still applied after the toast.
                    Drawable main_bgd = decodeBackground(background);
                    if (main_bgd instanceof ColorDrawable) {
                        Toast.makeText(context, "读取主界面背景失败", Toast.LENGTH_SHORT).show();
                    }
                    bkgView.setBackground(main_bgd);
                }
                // Index 0 puts the view behind every other child. In the GIF branch the GifView
                // was inserted at 0 first, so this background-less view ends up beneath it.
                rootLayout.addView(bkgView, 0);
            }
        }
    }

    /**
     * A one-time reminder: it shows only when theme use is on and "theme_mode" reads 0, and it
     * does not change any preference.
     */
    private void showThemeDialog() {
        int mode = prefs.getInt("theme_mode");
        if (prefs.getBoolean("theme_use_theme") && mode == 0) {
            new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("ColorQQ").setMessage("你未选择主题应用模式，已默认使用模式一。太极用户若出现顶栏颜色异常，请启用模式二。").setPositiveButton("我知道啦", null).create().show();
        }
    }

    /**
     * Fades out the title bar's first child with alpha 0 (it stays in the layout) and places a
     * 30dp menu icon 12dp from the left edge, vertically centred.
     */
    private void addMenuIcon(FrameLayout rootLayout) {
        int index = HostVersionUtil.isNewLayout() ? 3 : 2;
        RelativeLayout titleBar = (RelativeLayout) rootLayout.getChildAt(index);
        // The same child index rule as addSearchIcon applies: 3 on the new layout, otherwise 2.
        titleBar.getChildAt(0).setAlpha(0);
        View ic_menu = new View(titleBar.getContext());
        ic_menu.setBackground(new BitmapDrawable(context.getResources(), (PathUtils.getBundledIconPath("icon_menu.png"))));
        final RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                DensityUtil.dp(context, 30), DensityUtil.dp(context, 30));
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftParams.leftMargin = DensityUtil.dp(context, 12);
        titleBar.addView(ic_menu, leftParams);
    }

    /**
     * Runs each time the menu opens. It re-decodes the icon for buttons whose background is null,
     * using the icon name stored in the button's tag. The loop stops at the first button that has
     * a background, and the method returns true in every case.
     */
    private boolean updateFabIcons() {
        if (!fabButtons.isEmpty()) {
            for (FabButton button : fabButtons) {
                if (button.getBackground() == null) {
                    String icName = button.getTag(R.id.tag_icon_name).toString();
                    button.setImageDrawable(new BitmapDrawable(context.getResources(), PathUtils.getIconPath(icName)));
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Each icon is controlled by its own preference, so either, both or neither may be added.
     */
    private void applyTopBarOptions() {
        if (prefs.getBoolean("top_useMenu")) {
            addMenuIcon(rootLayout);
        }
        if (prefs.getBoolean("top_useSearch")) {
            addSearchIcon(rootLayout);
        }
    }

    /**
     * Hooks the host tab host's content factory: after it builds a tab's view tree, that tree is
     * passed to hideTopBarViews with the tab id. A null result is skipped.
     */
    private void hookCreateTabContent() {
        XposedHelpers.findAndHookMethod(tabHostClass, "createTabContent", String.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                String tabId = (String) param.args[0];
                if (param.getResult() != null) {
                    ViewGroup rootView = (ViewGroup) param.getResult();
                    hideTopBarViews(tabId, rootView);
                }
            }
        });
    }

    /**
     * The "top_hideSearch" preference is read once, when the hooks are installed, not each time a
     * view is built.
     */
    private void hookSearchBar() {
        if (prefs.getBoolean("top_hideSearch")) {
            // The two search-bar variants found by loadSearchBarClass have different constructor
            // signatures, so each gets its own hook with its own argument indices.
            Class<?> searchBarClazz = loadSearchBarClass();
            if (searchBarClazz != null) {
                XC_MethodHook hook = null;
                // For this variant, constructor argument 4 is the search bar view and argument 0
                // the layout holding it. hookAllConstructors attaches the hook to every
                // constructor of the class.
                if (searchBarClazz.getName().endsWith("LocalSearchBar")) {
                    hook = new XC_MethodHook() {
                        @Override
                        protected void afterHookedMethod(final XC_MethodHook.MethodHookParam param) throws Throwable {
                            super.afterHookedMethod(param);
                            View searchBar = (View) param.args[4];
                            View parentLayout = (View) param.args[0];
                            if (searchBar != null) {
                                searchBar.setVisibility(View.GONE);
                                float density = searchBar.getContext().getResources().getDisplayMetrics().density;
                                // A negative top padding of 34dp pulls the content up over the gap
                                // left by the hidden bar; at density 3.0 this is -(int)(102 + 0.5)
                                // = -102 px.
                                parentLayout.setPadding(0, -(int) (34.0F * density + 0.5F), 0, 0);
                            }
                        }
                    };
                    XposedBridge.hookAllConstructors(searchBarClazz, hook);
                } else if (searchBarClazz.getName().equals(HookTargets.localSearchBarClassName)) {
                    // For this variant, constructor argument 2 is the view that holds the search
                    // row. The row's parent is hidden, and the view is kept in searchHeaderView so
                    // hideTopBarViews can later remove it as a list header.
                    hook = new XC_MethodHook() {
                        @Override
                        protected void afterHookedMethod(final XC_MethodHook.MethodHookParam param) throws Throwable {
                            super.afterHookedMethod(param);
                            View searchBar = (View) param.args[2];
                            if (searchBar != null) {
                                View contentRoot = searchBar.findViewById(AppEnv.searchRowId);
                                if (contentRoot != null) {
                                    ViewGroup searchContainer = (ViewGroup) contentRoot.getParent();
                                    searchContainer.setVisibility(View.GONE);
                                    searchHeaderView = searchBar;
                                }
                            }
                        }
                    };
                    XposedBridge.hookAllConstructors(searchBarClazz, hook);
                }
            }
            // Looks up the more-tab fragment's no-argument void method, named "l" on the new
            // layout and "b" otherwise. After it runs, that fragment's LinearLayout field "a" is
            // hidden. If the method is not found, nothing is hooked.
            Method method = findMethod(XposedHelpers.findClass(HookTargets.moreTabClassName, classLoader), void.class, HostVersionUtil.isNewLayout() ? "l" : "b");
            if (method != null) {
                XposedBridge.hookMethod(method, new XC_MethodHook() {
                    @Override
                    protected void afterHookedMethod(final XC_MethodHook.MethodHookParam param) throws Throwable {
                        super.afterHookedMethod(param);
                        Object moreFragment = param.thisObject;
                        View topContainer = (View) MainUiHook.this.readFieldOf(moreFragment, LinearLayout.class, "a");
                        if (topContainer != null) {
                            topContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Tries a fixed class name first and falls back to the name in HookTargets. If neither loads,
     * the error is logged and null is returned, and hookSearchBar then skips the constructor
     * hooks.
     */
    private Class<?> loadSearchBarClass() {
        Class<?> clazzLocalSearchBar;
        try {
            clazzLocalSearchBar = classLoader.loadClass("com.tencent.mobileqq.activity.recent.LocalSearchBar");
        } catch (ClassNotFoundException e) {
            try {
                clazzLocalSearchBar = classLoader.loadClass(HookTargets.localSearchBarClassName);
            } catch (ClassNotFoundException e1) {
                clazzLocalSearchBar = null;
                XposedBridge.log(e1);
            }
        }
        return clazzLocalSearchBar;
    }

    // 创建模块自身包的 Context
    private Context getModuleContext(Context context) {
        // The flags allow the module's code to be loaded into the returned context. On any failure
        // it logs and returns null, and callers pass that null on unchanged.
        Context tabContext;
        try {
            tabContext = context.createPackageContext("me.renberia.colorqq", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            tabContext = null;
            XposedBridge.log(e);
        }
        return tabContext;
    }

    // 自定义主页背景
    private Drawable decodeBackground(File bkgFile) {
        // Decodes a background file into a Drawable. A missing or undecodable file yields a white
        // ColorDrawable, which showBackground treats as failure.
        Drawable mBackgroundDrawable;
        if (bkgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(bkgFile.getPath());
            if (bitmap != null) {
                // Images that carry nine-patch data get a NinePatchDrawable that uses the bitmap's
                // chunk and an empty padding rect, so they stretch by their patches. Any other
                // image becomes a BitmapDrawable loaded again from the path.
                if (SkinNinePatchFactory.isNinePatch(bitmap)) {
                    mBackgroundDrawable = new NinePatchDrawable(getContext().getResources(), bitmap,
                            bitmap.getNinePatchChunk(), new Rect(), null);
                } else {
                    mBackgroundDrawable = new BitmapDrawable(getContext().getResources(), bkgFile.getPath());
                }
            } else {
                mBackgroundDrawable = new ColorDrawable(Color.WHITE);
            }
        } else {
            mBackgroundDrawable = new ColorDrawable(Color.WHITE);
        }
        return mBackgroundDrawable;
    }

    private void addFloatingMenu(FrameLayout rootLayout) {
        if (!prefs.getBoolean("fab_use")) {
            return;
        }
        // A full-screen overlay that is visible only while the menu is open; tapping it calls
        // toggle(true) to close the menu.
        final View shadowLayout = new View(context);
        shadowLayout.setVisibility(View.GONE);
        // The menu is created with the module's package context; getModuleContext is called again
        // for each sub-button below.
        final FabMenu menuButton = new FabMenu(getModuleContext(context));
        menuButton.setTag("fab");
        menuButton.setMenuButtonColorNormal(fabColor);
        menuButton.setMenuButtonColorPressed(fabColor);
        String menuIcon = prefs.getString("fab_menu_icName");
        // An empty "fab_menu_icName" falls back to "icon_add.png".
        menuButton.setMenuIcon(new BitmapDrawable(context.getResources(), (PathUtils.getIconPath(menuIcon.equals("") ? "icon_add.png" : menuIcon))));
        menuButton.refreshMenuButton();
        // Each JSON entry must contain all four keys. The first malformed entry throws, the loop
        // stops, and the error is shown in a dialog, while the buttons added before it stay in the
        // menu.
        String json = prefs.getString("fab_button_json", defaultTabJson);
        try {
            JSONArray buttons = new JSONArray(json);
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject object = buttons.getJSONObject(i);
                String title = object.getString("title");
                String iconName = object.getString("icon");
                String function = object.getString("onClick");
                int buttonSize = object.getInt("buttonSize");
                addFabButton(menuButton, title, iconName, function, buttonSize, getModuleContext(context));
            }
        } catch (Exception e) {
            new AlertDialog.Builder(context).setTitle("错误").setMessage(e.toString()).setPositiveButton("确定", null).create().show();
        }
        // Each sub-button carries its action key in the tag_function tag, set by addFabButton, and
        // a click passes that key to dispatchMenuAction.
        menuButton.setFloatButtonClickListener(new FabMenu.OnFloatButtonClickListener() {
            @Override
            public void onFloatButtonClick(FabButton floatButton, int position) {
                dispatchMenuAction(floatButton.getTag(R.id.tag_function).toString());
            }
        });
        // Opening the menu refreshes the sub-button icons and shows the shadow overlay; closing
        // hides the overlay again.
        menuButton.setOnMenuToggleListener(new FabMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    updateFabIcons();
                }
                shadowLayout.setVisibility(opened ? View.VISIBLE : View.GONE);
            }
        });

        // Optional drag-to-move for the main button, tracked in raw screen coordinates.
        if (prefs.getBoolean("fab_touch_moveBotton")) {
            menuButton.getMenuButton().setOnTouchListener(new View.OnTouchListener() {
                float downX = 0;
                float downY = 0;
                long downTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // The touch-down position is the first baseline for the move deltas, and
                        // its time is used to tell a press-and-drag from a tap.
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            downY = event.getRawY();
                            downTime = System.currentTimeMillis();
                            break;

                        // The menu moves by the delta since the last event, and the baseline is
                        // then reset. For example, a move from (100, 200) to (110, 195) shifts the
                        // menu by +10, -5.
                        case MotionEvent.ACTION_MOVE:
                            float moveX = event.getRawX();
                            float moveY = event.getRawY();
                            float distanceX = moveX - downX;
                            float distanceY = moveY - downY;
                            downX = moveX;
                            downY = moveY;

                            menuButton.setX(menuButton.getX() + distanceX);
                            menuButton.setY(menuButton.getY() + distanceY);
                            break;

                        // A touch held longer than 300 ms is consumed after clearing the pressed
                        // state, so a drag does not also open the menu. Shorter touches return
                        // false and fall through to the normal click.
                        case MotionEvent.ACTION_UP:
                            long time = System.currentTimeMillis() - downTime;
                            if (time > 300) {
                                menuButton.getMenuButton().setPressed(false);
                                return true;    // consume event
                            }
                            break;
                    }
                    return false;
                }
            });
        }

        shadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuButton.toggle(true);
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.END;
        // A stored value of 0 means unset, which gives 80 for the bottom margin and 50 for the end
        // margin. Neither value is converted from dp, so both are raw pixels.
        lp.bottomMargin = prefs.getInt("fab_menu_marginBottom") == 0 ? 80 : prefs.getInt("fab_menu_marginBottom");
        lp.rightMargin = prefs.getInt("fab_menu_marginEnd") == 0 ? 50 : prefs.getInt("fab_menu_marginEnd");
        // The shadow is added before the menu, so the menu is drawn above it and stays tappable
        // while the shadow is shown.
        rootLayout.addView(shadowLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(menuButton, lp);
    }

    /**
     * The context parameter (the module context) is used only to construct the button, while its
     * image is decoded with the host context held in the field.
     */
    private void addFabButton(FabMenu menuButton, String title, String iconName, String function,
                              int buttonSize, Context context) {
        FabButton subButton = new FabButton(context);
        int normalColor = fabColor;
        subButton.setImageDrawable(new BitmapDrawable(this.context.getResources(), PathUtils.getIconPath(iconName)));
        subButton.setButtonSize(buttonSize);
        subButton.setColorNormal(normalColor);
        subButton.setColorPressed(normalColor);
        subButton.setLabelText(title);
        subButton.setColors(normalColor, normalColor, normalColor);
        // Both tags are read back later: the action key by the click listener, and the icon name
        // by updateFabIcons.
        subButton.setTag(R.id.tag_function, function);
        subButton.setTag(R.id.tag_icon_name, iconName);
        menuButton.addMenuButton(subButton);
        fabButtons.add(subButton);
    }

    /**
     * Maps a menu action key to an action. Each fixed key in the switch has its own case; the
     * prefixes below carry a parameter. No fixed key starts with one of the prefixes, so each key
     * triggers at most one action. Unknown keys do nothing.
     */
    private void dispatchMenuAction(String function) {
        // The tab keys switch host tabs directly: "message" goes to 0, "contact" to 1, "readInjoy"
        // to 2 and "leba" to the last tab. All of them are skipped if tabHost is still null.
        switch (function) {
            case "qzone":
                ActionLauncher.openQzone(context);
                break;
            case "exit":
                ActionLauncher.exit();
                break;
            case "scan":
                ActionLauncher.openScan(context, classLoader);
                break;
            case "search":
                ActionLauncher.openSearch(context, classLoader);
                break;
            case "qlink":
                ActionLauncher.openQlink(context, classLoader);
                break;
            case "message":
                if (tabHost != null) {
                    tabHost.setCurrentTab(0);
                }
                break;
            case "money":
                ActionLauncher.openMoney(context, classLoader);
                break;
            case "addFriend":
                ActionLauncher.openAddFriend(context, classLoader);
                break;
            case "creatTroop":
                ActionLauncher.openCreateTroop(context, classLoader);
                break;
            case "contact":
                if (tabHost != null) {
                    tabHost.setCurrentTab(1);
                }
                break;
            case "readInjoy":
                if (tabHost != null) {
                    tabHost.setCurrentTab(2);
                }
                break;
            case "leba":
                if (tabHost != null) {
                    tabHost.setCurrentTab(tabHost.getTabWidget().getChildCount() - 1);
                }
                break;
            case "theme":
                ActionLauncher.openTheme(context, classLoader);
                break;
            case "test":
                Toast.makeText(context, AccountHelper.getTestMessage(), Toast.LENGTH_LONG).show();
                break;
            case "music":
                Intent intent = new Intent("OPEN_MUSIC");
                rootLayout.getContext().sendBroadcast(intent);
                break;
        }

        // Prefix keys pass the rest of the string as the argument; for example, "url_abc" calls
        // openUrl with "abc", and "friend_123" calls openFriend with "123".
        if (function.startsWith("jump_")) {
            ActionLauncher.openJump(context, function.substring(5), classLoader);
        } else if (function.startsWith("url_")) {
            ActionLauncher.openUrl(context, function.substring(4), classLoader);
        } else if (function.startsWith("friend_")) {
            ActionLauncher.openFriend(context, function.substring(7));
        } else if (function.startsWith("app_")) {
            ActionLauncher.openApp(context, function.substring(4));
        }
    }

    /**
     * Recursively walks a tab's new view tree and adjusts its top bar according to the tab id: the
     * conversation tab, the tab matching addTabName, and the tab matching moreTabClassName.
     * Children that match a handled case are not descended into; only other ViewGroups are
     * searched further.
     */
    private void hideTopBarViews(String tabId, ViewGroup parent) {
        int searchId = AppEnv.searchButtonId;
        // Conversation tab: the shortcut-entry ImageView is made invisible and disabled when the
        // custom search icon is in use. The title bar gets a placeholder under it for the custom
        // tab bar, and the saved search header is removed from the list.
        if (tabId.contains("Conversation")) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ImageView) {
                    // The match is on the image's content description text, so it depends on the
                    // host's wording.
                    if (((ImageView) child).getContentDescription() != null && "快捷入口".equals(((ImageView) child).getContentDescription().toString())) {
                        if (prefs.getBoolean("top_useSearch")) {
                            child.setAlpha(0);
                            child.setEnabled(false);
                        }
                    }
                } else if (child.getClass().getName().contains("ImmersiveTitleBar2")) {
                    // The title bar's parent RelativeLayout gets a transparent, non-clickable
                    // placeholder as tall as the custom tab bar, placed below the parent's second
                    // child. This pushes what follows down so the tab bar overlay does not cover
                    // it.
                    if (prefs.getBoolean("tab_use")) {
                        RelativeLayout rl = (RelativeLayout) child.getParent();   //父布局
                        // The elevation is a whole number of pixels, 2 by default.
                        rl.setElevation(prefs.getInt("tab_elevation", 2));
                        int Id = rl.getChildAt(1).getId();    //获取第二个子view的id
                        // A new placeholder is added each time this branch runs on a freshly
                        // created tab tree.
                        View view = new View(rl.getContext());    //为标签条占位
                        view.setBackgroundColor(Color.TRANSPARENT);
                        view.setClickable(false);
                        rl.addView(view, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.dp(getContext(), prefs.getInt("tab_height", 54))));
                        RelativeLayout.LayoutParams lp_view = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        lp_view.addRule(RelativeLayout.BELOW, Id);
                        view.setLayoutParams(lp_view);
                    }
                } else if (child.getId() == AppEnv.searchListId) {
                    // The header is removed through a reflective call to removeHeaderView, only if
                    // the search-bar hook has already captured searchHeaderView.
                    if (prefs.getBoolean("top_hideSearch") && searchHeaderView != null) {
                        XposedHelpers.callMethod(child, "removeHeaderView", searchHeaderView);
                    }
                } else if (child instanceof ViewGroup) {
                    hideTopBarViews(tabId, (ViewGroup) child);
                }
            }
        } else if (tabId.contains(HookTargets.addTabName)) {
            // Add tab: the same title-bar placeholder as above. When the custom search icon is in
            // use, the "添加" label, the search ImageView and the parent of a "搜索" labelled
            // non-EditText view are hidden.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof TextView) {
                    TextView name = (TextView) child;
                    if (name.getText() != null && "添加".equals(name.getText().toString())) {
                        if (!prefs.getBoolean("top_useSearch")) {
                            continue;
                        }
                        child.setVisibility(View.GONE);
                    } else {
                        if (child.getContentDescription() != null && child.getContentDescription().toString().equals("搜索")) {
                            if (prefs.getBoolean("top_useSearch")) {
                                // The parent, not the view itself, is hidden, so the whole search
                                // row disappears; EditText fields are skipped.
                                if (!(child instanceof EditText)) {
                                    ((ViewGroup) child.getParent()).setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else if (child instanceof ImageView) {
                    if (child.getId() == searchId) {
                        if (!prefs.getBoolean("top_useSearch")) {
                            continue;
                        }
                        child.setVisibility(View.GONE);
                    }
                } else if (child.getClass().getName().contains("ImmersiveTitleBar2")) {
                    if (prefs.getBoolean("tab_use")) {
                        RelativeLayout rl = (RelativeLayout) child.getParent();   //父布局
                        rl.setElevation(prefs.getInt("tab_elevation", 2));
                        int Id = rl.getChildAt(1).getId();    //获取第二个子view的id
                        View view = new View(rl.getContext());    //为标签条占位
                        view.setBackgroundColor(Color.TRANSPARENT);
                        view.setClickable(false);
                        rl.addView(view, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.dp(getContext(), prefs.getInt("tab_height", 54))));
                        RelativeLayout.LayoutParams lp_view = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        lp_view.addRule(RelativeLayout.BELOW, Id);
                        view.setLayoutParams(lp_view);
                    }
                } else if (child instanceof ViewGroup) {
                    hideTopBarViews(tabId, (ViewGroup) child);
                }
            }
        } else if (tabId.contains(HookTargets.moreTabClassName)) {
            // More tab: the same pattern as the add tab, but the label hidden is "更多" and there is
            // no separate search-row case.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof TextView) {
                    TextView name = (TextView) child;
                    if (name.getText() != null && "更多".equals(name.getText().toString())) {
                        if (!prefs.getBoolean("top_useSearch")) {
                            continue;
                        }
                        child.setVisibility(View.GONE);
                    }
                } else if (child instanceof ImageView) {
                    if (child.getId() == searchId) {
                        if (!prefs.getBoolean("top_useSearch")) {
                            continue;
                        }
                        child.setVisibility(View.GONE);
                    }
                } else if (child.getClass().getName().contains("ImmersiveTitleBar2")) {
                    if (prefs.getBoolean("tab_use")) {
                        RelativeLayout rl = (RelativeLayout) child.getParent();   //父布局
                        rl.setElevation(prefs.getInt("tab_elevation", 2));
                        int Id = rl.getChildAt(1).getId();    //获取第二个子view的id
                        View view = new View(rl.getContext());    //为标签条占位
                        view.setBackgroundColor(Color.TRANSPARENT);
                        view.setClickable(false);
                        rl.addView(view, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                DensityUtil.dp(getContext(), prefs.getInt("tab_height", 54))));
                        RelativeLayout.LayoutParams lp_view = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        lp_view.addRule(RelativeLayout.BELOW, Id);
                        view.setLayoutParams(lp_view);
                    }
                } else if (child instanceof ViewGroup) {
                    hideTopBarViews(tabId, (ViewGroup) child);
                }
            }
        }
    }

    /**
     * The entry point. It installs the lifecycle hooks, the tab-content hook and the search-bar
     * hooks in that order; the badge hooks are installed later, from setupTabBar, once a custom
     * tab bar exists. Calls after the first do nothing.
     */
    public void installHooks() {
        if (!hooksInstalled) {
            hookLifecycle();
            hookCreateTabContent();
            hookSearchBar();
            hooksInstalled = true;
        }
    }
}
