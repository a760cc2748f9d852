/*
 * Holds class names in the host app as strings for lookups by name. The final constants never
 * change. The static fields in the main-screen group can be reassigned at run time, and init sets
 * addTabName and moreTabClassName and, before 7.9.0, replaces localSearchBarClassName. Those two
 * tab names stay null until init runs, and init reads the host version, so it needs the host
 * Application to exist.
 */
package me.renberia.colorqq.ninepatch;

/**
 * 宿主 QQ 中被 hook 或被调用的类名。随版本变化的几项由 init() 按宿主版本选定。
 */
public class HookTargets {

    /**
     * A compile-time constant, copied into the classes that use it, so changing it means
     * rebuilding them; it holds the same name as qqCoreClassName.
     */
    public static final String HOST_CLASS = "com.tencent.mobileqq.app.QQAppInterface";
    public static final String SIGNATURE_VERIFIER_CLASS = "com.tencent.mobileqq.utils.PackageUtil";

    // 主题
    public static final String THEME_MANAGER_CLASS = "com.tencent.mobileqq.theme.ThemeUtil";
    public static final String SKIN_MANAGER_CLASS = "com.tencent.theme.SkinEngine";
    public static final String SKIN_INIT_CLASS = "com.tencent.mobileqq.startup.step.InitSkin";
    /**
     * Names the same class as SKIN_INIT_CLASS.
     */
    public static final String STEP_CLASS = "com.tencent.mobileqq.startup.step.InitSkin";
    public static final String STATUS_BAR_CLASS = "com.tencent.widget.immersive.SystemBarCompact";
    public static final String BITMAP_CLASS = "com.tencent.mobileqq.bubble.BubbleManager";
    public static final String BAR_VIEW_CLASS = "com.tencent.mobileqq.widget.navbar.NavBarCommon";
    public static final String CONTENT_VIEW_CLASS = "com.tencent.mobileqq.app.IphoneTitleBarActivity";
    public static final String SETTING_ME_CLASS = "com.tencent.mobileqq.activity.QQSettingMe";
    public static final String IMMERSIVE_CLASS = "com.tencent.mobileqq.widget.immersive.ImmersiveTitleBar2";
    public static final String DRAWER_CLASS = "com.tencent.mobileqq.activity.FrameHelperActivity";
    /**
     * Names the same class as SETTING_ME_CLASS.
     */
    public static final String DRAWER_WHITE_CLASS = "com.tencent.mobileqq.activity.QQSettingMe";
    public static final String EXPANDABLE_ADAPTER_CLASS = "com.tencent.mobileqq.adapter.BuddyListAdapter";
    public static final String CHILD_ADAPTER_CLASS = "com.tencent.mobileqq.adapter.TroopListAdapter";
    public static final String GROUP_ADAPTER_CLASS = "com.tencent.mobileqq.adapter.DiscussionListAdapter";
    public static final String NAV_BAR_CLASS = "com.tencent.mobileqq.activity.BaseChatPie";
    public static final String NAV_HOLDER_CLASS = "com.tencent.mobileqq.widget.navbar.NavBarHolder";
    public static final String NAV_BAR_AIO_NAME = "com.tencent.mobileqq.widget.navbar.NavBarAIO";
    /**
     * The three names after this one share one package with it.
     */
    public static final String FONT_CLASS = "com.etrump.mixlayout.ETTextView";
    public static final String FONT_TYPE_A = "com.etrump.mixlayout.ETFont";
    public static final String FONT_TYPE_B = "com.etrump.mixlayout.ETEngine";
    public static final String FONT_UTIL_CLASS = "com.etrump.mixlayout.FontManager";

    // 侧栏面板与快捷入口
    public static final String FUNCTION_HELPER = "com.tencent.mobileqq.activity.QQSettingMeFunctionHelper";
    public static final String PROFILE_CARD_ACTIVITY = "com.tencent.mobileqq.activity.FriendProfileCardActivity";
    public static final String QR_CODE_ACTIVITY = "com.tencent.mobileqq.activity.QRDisplayActivity";
    /**
     * openUrl starts this class with the page in the "url" extra.
     */
    public static final String WEB_ACTIVITY = "com.tencent.mobileqq.activity.QQBrowserActivity";
    public static final String FEATURE_ACTIVITY = "com.tencent.mobileqq.activity.QQSettingSettingActivity";

    // 悬浮按钮的动作
    public static final String SCAN_ACTIVITY = "com.tencent.biz.qrcode.activity.ScannerActivity";
    /**
     * ActionLauncher opens this and the following screens through openJump.
     */
    public static final String SEARCH_ACTIVITY = "com.tencent.mobileqq.search.activity.UniteSearchActivity";
    public static final String QLINK_ACTIVITY = "cooperation.qlink.QlinkStandardDialogActivity";
    public static final String MONEY_ACTIVITY = "com.tencent.mobileqq.activity.qwallet.QrcodePayActivity";
    public static final String ADD_FRIEND_ACTIVITY = "com.tencent.mobileqq.activity.contact.addcontact.AddContactsActivity";
    public static final String CREATE_TROOP_ACTIVITY = "com.tencent.mobileqq.activity.selectmember.SelectMemberActivity";
    public static final String THEME_ACTIVITY = "com.tencent.mobileqq.activity.QQPersonalizeActivity";

    // 聊天界面、全屏背景、提示音与特别设置入口
    public static final String CHAT_INPUT_CLASS = "com.tencent.widget.XEditTextEx";
    public static final String CHAT_ACTIVITY = "com.tencent.mobileqq.activity.ChatActivity";
    public static final String SOUND_SETTING_ACTIVITY = "com.tencent.mobileqq.activity.NotifyPushSettingActivity";

    // 主界面
    public static String targetActivity = "com.tencent.mobileqq.activity.SplashActivity";
    /**
     * Same value as mainFragmentClassName; being separate fields, changing one leaves the other.
     */
    public static String tabHostClassName = "com.tencent.mobileqq.activity.MainFragment";
    public static String mainFragmentClassName = "com.tencent.mobileqq.activity.MainFragment";
    public static String immersiveUtilClassName = "com.tencent.widget.immersive.ImmersiveUtils";
    public static String messageClassName = "com.tencent.mobileqq.redtouch.RedTouchItem";
    public static String sessionClassName = "com.tencent.mobileqq.app.message.QQMessageFacade";
    public static String qqCoreClassName = "com.tencent.mobileqq.app.QQAppInterface";
    public static String gifUtilClassName = "com.tencent.image.GifDrawable";
    public static String activityClassName = "com.tencent.mobileqq.app.BaseActivity";
    public static String troopClassName = "com.tencent.mobileqq.app.TroopManager";
    public static String profileClassName = "com.tencent.mobileqq.app.FriendsManager";
    public static String troopMemberUtilClassName = "com.tencent.mobileqq.utils.TroopUtils";
    /**
     * Same value as troopMemberUtilClassName.
     */
    public static String troopUtilClass = "com.tencent.mobileqq.utils.TroopUtils";
    public static String bubbleHostClass = "com.tencent.mobileqq.activity.aio.item.TextItemBuilder";
    public static String bubbleParamClass = "com.tencent.mobileqq.data.ChatMessage";
    /**
     * Default name; init replaces it on hosts before 7.9.0.
     */
    public static String localSearchBarClassName = "com.tencent.mobileqq.search.view.SearchBarView";
    public static String addTabName;
    public static String moreTabClassName;

    /** Picks the names that changed between host versions; call once the host Application exists. */
    public static void init() {
        // True from 8.0.0 on: "8.0.5" picks Contacts and Leba, "7.9.3" picks Contact and Dynamic.
        if (HostVersionUtil.isNewLayout()) {
            addTabName = "Contacts";
            moreTabClassName = "com.tencent.mobileqq.activity.Leba";
        } else {
            addTabName = "Contact";
            moreTabClassName = "com.tencent.mobileqq.activity.Dynamic";
        }
        // For "7.8.5", atLeast("7.9.0") compares 8 with 9 and fails, so the host counts as legacy.
        // init never restores the default, so a later call on a newer host keeps the legacy name.
        if (HostVersionUtil.isLegacyHost())
            localSearchBarClassName = "com.tencent.mobileqq.search.SearchBar";
    }
}
