/*
 * Drives the settings app's screens under Robolectric as a user would, through the Ui helpers:
 * tapping items, choosing list rows, pressing dialog buttons and reading texts and toasts. Each
 * test checks the outcome in the app's preference file (read directly or through PrefConfig's
 * static getters), in the settings copy read with new PrefConfig(), or in files under PathUtils'
 * directories. The screens covered are the main settings activity with its tabs and menu, the
 * about screen, and the colour, floating-button, drawer, top, chat and extra setting screens.
 */
package me.renberia.colorqq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.Ui;
import me.renberia.colorqq.activity.widgetSetting.ChatSettingActivity;
import me.renberia.colorqq.activity.widgetSetting.DrawerFrameActivity;
import me.renberia.colorqq.activity.widgetSetting.FabButtonSetting;
import me.renberia.colorqq.activity.widgetSetting.FabSetting;
import me.renberia.colorqq.activity.widgetSetting.TabSetting;
import me.renberia.colorqq.activity.widgetSetting.TopSetting;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.widget.SimpleEditViewItem;
import me.renberia.colorqq.widget.SimpleSwitchItem;
import me.renberia.colorqq.widget.SimpleTextItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same file PrefConfig's static methods use. Edits made directly through it skip
     * updatePreferences, so on their own they do not refresh the settings copy.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);

    private SettingActivity start() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Ui.idle();
        return activity;
    }

    @Test
    public void firstStartOffersToUnpackTheResources() {
        start();
        assertTrue(Ui.texts(Ui.dialog()).contains("未检测到资源文件，是否立即解压"));
        // Confirming the unpack prompt must leave baseColor.9.png in the background directory, set
        // isReleaseNewRes and put theme_main_color into the settings copy.
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(PathUtils.getBackgroundDir() + "baseColor.9.png").isFile());
        assertTrue(prefs.getBoolean("isReleaseNewRes", false));
        assertEquals(0xff009688, new PrefConfig().getInt("theme_main_color"));
    }

    @Test
    public void tabsSwitchAndTheTitleFollows() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "10.2.5";
        shadowOf(app.getPackageManager()).installPackage(qq);
        SettingActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preference_startup_path).getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("控件", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void firstBackPressAsksForASecond() {
        SettingActivity activity = start();
        // Volume up is not consumed and shows nothing. The back key is consumed, and the first
        // press only shows the exit hint toast.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restartShowsWhatTheRootCommandAnswered() throws Exception {
        SettingActivity activity = start();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.menu_restart);
        // The answer arrives asynchronously. The loop polls up to 200 times, 25 ms apart (about 5
        // s), idling the looper until a dialog other than the one open before appears.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(25);
            Ui.idle();
        }
        String shown = Ui.texts(Ui.dialog());
        assertTrue(shown, shown.contains("打开QQ"));
        // With the OK button text dropped, the dialog must not consist only of its title and two
        // buttons, so some answer from the command has to be shown.
        assertNotEquals("提示|打开QQ|取消|", shown.replace("|确定", ""));
    }

    @Test
    public void moduleTabShowsStatusAndHidesTheIcon() {
        SettingActivity activity = start();
        assertEquals("未激活", ((SimpleTextItem) activity.findViewById(R.id.activeInfo)).getRightText());
        // Hiding disables the launcher alias component and records module_hideApp.
        Ui.tap(activity.findViewById(R.id.item_hide_activate_button));
        ComponentName alias = new ComponentName(app, "me.renberia.colorqq.activity.SplashActivityAlias");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(alias));
        assertTrue(prefs.getBoolean("module_hideApp", false));
    }

    @Test
    public void resetsResourcesAndFloatingButtonData() throws Exception {
        // Unpacks the resources first, then adds a stray file and seeds floating-button data, so
        // both reset actions have something to undo.
        SettingActivity.releaseResources(app);
        File stray = new File(PathUtils.getImageDir() + "stray.png");
        assertTrue(stray.createNewFile());
        prefs.edit().putBoolean("isReleaseNewRes", true).putString("fab_button_json", "[]").putInt("fab_menu_marginEnd", 9).commit();
        SettingActivity activity = start();

        Ui.tap(activity.findViewById(R.id.prepare_resources));
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        // Preparing again deletes the stray file, which was not unpacked, and unpacks the
        // resources again.
        assertFalse(stray.exists());
        assertTrue(new File(PathUtils.getBackgroundDir() + "baseColor.9.png").isFile());

        Ui.tap(activity.findViewById(R.id.reset_fab_setting));
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.contains("fab_button_json"));
        // After the reset the key is also gone from the settings copy, so the given default 50
        // comes back.
        assertEquals(50, new PrefConfig().getInt("fab_menu_marginEnd", 50));
    }

    @Test
    public void aboutScreenItems() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("1.4.1（正式版）", ((SimpleTextItem) about.findViewById(R.id.si_version_name)).getRightText());
        // The supported-versions item opens a dialog naming the host versions, and the next item
        // opens a VIEW intent to an outside host.
        Ui.tap(about.findViewById(R.id.si_supported_version));
        assertTrue(Ui.texts(Ui.dialog()).contains("国内版QQ7.8.5至8.1.0"));
        Ui.tap(about.findViewById(R.id.si_telegram));
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("t.me", started.getData().getHost());
    }

    @Test
    public void colourModesShowAndSave() {
        TabSetting tab = Robolectric.setupActivity(TabSetting.class);
        // Before a mode is chosen the colour item is hidden. Choosing row 1 stores tab_mode 1,
        // shows the item and updates the mode's right text.
        assertEquals(View.GONE, tab.findViewById(R.id.tab_color).getVisibility());
        Ui.tap(tab.findViewById(R.id.tab_color_mode));
        Ui.choose(1);
        assertEquals(1, PrefConfig.getInt(app, "tab_mode"));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_color).getVisibility());
        assertEquals("自定义颜色", ((SimpleTextItem) tab.findViewById(R.id.tab_color_mode)).getRightText());

        // Seeded directly into the file, so the screen opens in mode 1 with the colour item
        // showing. The default -1 below proves that choosing row 0 really wrote 0.
        prefs.edit().putInt("fab_mode", 1).commit();
        FabSetting fab = Robolectric.setupActivity(FabSetting.class);
        assertEquals(View.VISIBLE, fab.findViewById(R.id.fab_button_color).getVisibility());
        Ui.tap(fab.findViewById(R.id.fab_button_mode));
        Ui.choose(0);
        assertEquals(0, PrefConfig.getInt(app, "fab_mode", -1));
        assertEquals(View.GONE, fab.findViewById(R.id.fab_button_color).getVisibility());
    }

    @Test
    public void floatingButtonList() throws Exception {
        FabButtonSetting activity = Robolectric.setupActivity(FabButtonSetting.class);
        // The first-open notice is confirmed, which stores fab_button_isFirstOpen as true.
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(PrefConfig.getBoolean(app, "fab_button_isFirstOpen"));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.main_recyclerview);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertEquals(5, adapter.getItemCount());

        // setFabMenu opens the list's action menu. Row 2 adds a button through a dialog of four
        // fields: title, icon, action and size.
        activity.setFabMenu(list);
        Ui.choose(2);
        List<EditText> fields = Ui.all(Ui.dialog().getWindow().getDecorView(), EditText.class);
        // Empty fields raise one toast and a non-numeric size raises a second, and the dialog
        // stays open for another try. Size 0 is accepted, and the list grows from 5 to 6.
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("请检查数据是否完整", ShadowToast.getTextOfLatestToast());
        String[] values = {"音乐", "icon_add.png", "app_me.renberia.colorqq", "大"};
        for (int i = 0; i < 4; i++)
            fields.get(i).setText(values[i]);
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ShadowToast.shownToastCount());
        fields.get(3).setText("0");
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(6, adapter.getItemCount());

        // Measured and laid out at 480×800 so that view holders exist and position 5 can be
        // clicked to edit it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Ui.idle();
        fields = Ui.all(Ui.dialog().getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("听歌");
        // "0x" is also refused as a size and gives the third toast; then "0" saves the renamed
        // button.
        fields.get(3).setText("0x");
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, ShadowToast.shownToastCount());
        fields.get(3).setText("0");
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);

        // ItemTouchHelper attaches itself as the list's first item decoration, which is how its
        // callback is reached.
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Moving the edited button from 5 to 0, then swiping away position 1 (the list's former
        // first entry), leaves 5 items.
        touch.onMove(list, list.findViewHolderForAdapterPosition(5), list.findViewHolderForAdapterPosition(0));
        touch.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.START);
        assertEquals(5, adapter.getItemCount());

        activity.setFabMenu(list);
        Ui.choose(1);
        // Row 1 exports the list as JSON to the clipboard. It starts with the edited button, size
        // 0, followed by what was originally the list's second entry.
        String exported = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(exported, exported.startsWith("[{\"title\":\"听歌\",\"icon\":\"icon_add.png\",\"onClick\":\"app_me.renberia.colorqq\",\"buttonSize\":0},{\"title\":\"扫一扫\""));

        activity.setFabMenu(list);
        Ui.choose(0);
        // Row 0 imports JSON. An entry whose title is a number is rejected with an error dialog,
        // and the list and the saved data stay unchanged.
        Ui.all(Ui.dialog().getWindow().getDecorView(), EditText.class).get(0).setText("[{\"title\":1}]");
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(Ui.texts(Ui.dialog()).startsWith("错误|"));
        assertEquals(5, adapter.getItemCount());
        assertFalse(prefs.contains("fab_button_json"));

        activity.onBackPressed();
        assertTrue(Ui.texts(Ui.dialog()).contains("数据已改变，是否保存"));
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming the save prompt on back stores exactly the exported JSON.
        assertEquals(exported, PrefConfig.getString(app, "fab_button_json"));
    }

    @Test
    public void floatingMenuButtonSavesOnlyWholeMargins() {
        FabSetting fab = Robolectric.setupActivity(FabSetting.class);
        // An empty margin saves nothing, while 90 saves both the icon name and the margin; only
        // one toast is shown across the two rounds.
        for (String margin : new String[]{"", "90"}) {
            Ui.tap(fab.findViewById(R.id.fab_menu_config));
            ((EditText) Ui.dialog().findViewById(R.id.menu_icon)).setText("icon_new.png");
            ((EditText) Ui.dialog().findViewById(R.id.menu_marginRight)).setText(margin);
            Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
            assertEquals(margin.isEmpty(), !prefs.contains("fab_menu_icName"));
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(90, PrefConfig.getInt(app, "fab_menu_marginEnd"));
    }

    @Test
    public void drawerModeShowsSidebarOptionsOnlyForModeOne() {
        DrawerFrameActivity activity = Robolectric.setupActivity(DrawerFrameActivity.class);
        View sidebar = activity.findViewById(R.id.drawer_sidebar_content);
        // The sidebar options stay hidden until row 1 is chosen, which matches SettingsHook acting
        // only on drawer_mode 1.
        assertEquals(View.GONE, sidebar.getVisibility());
        Ui.tap(activity.findViewById(R.id.drawer_mode));
        Ui.choose(1);
        assertEquals(View.VISIBLE, sidebar.getVisibility());
        assertEquals(1, PrefConfig.getInt(app, "drawer_mode"));
    }

    @Test
    public void topChatAndExtraScreensSaveTheirItems() {
        TopSetting top = Robolectric.setupActivity(TopSetting.class);
        for (SimpleSwitchItem item : Ui.all(top.getWindow().getDecorView(), SimpleSwitchItem.class))
            Ui.tap(item);
        assertTrue(PrefConfig.getBoolean(app, "top_useMenu") && PrefConfig.getBoolean(app, "top_useSearch") && PrefConfig.getBoolean(app, "top_hideSearch"));

        ChatSettingActivity chat = Robolectric.setupActivity(ChatSettingActivity.class);
        // The chat screen's first edit item stores chat_hint, the text ChatHintHook puts into the
        // host's input box.
        Ui.tap(Ui.all(chat.getWindow().getDecorView(), SimpleEditViewItem.class).get(0));
        Ui.all(Ui.dialog().getWindow().getDecorView(), EditText.class).get(0).setText("今天也要开心");
        Ui.press(Ui.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals("今天也要开心", PrefConfig.getString(app, "chat_hint"));

        ExtraSettingActivity extra = Robolectric.setupActivity(ExtraSettingActivity.class);
        Ui.tap(Ui.all(extra.getWindow().getDecorView(), me.renberia.colorqq.widget.SimpleFileSelectItem.class).get(0));
        Ui.choose(1);
        // Row 1 of the first file item starts an activity whose filePath extra is the splash
        // background path, the same extra PicSelectActivity copies a picked picture to.
        assertEquals(PathUtils.getBackgroundDir() + "background_splash.png", shadowOf(extra).getNextStartedActivity().getStringExtra("filePath"));
    }
}
