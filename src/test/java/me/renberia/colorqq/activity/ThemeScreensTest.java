/*
 * Drives the theme and special settings screens under Robolectric and checks what each one leaves
 * behind: preference values, files under the folders PathUtils returns, the intents it starts and
 * the views it shows. The helpers at the top find a fragment page by its exact class, click a list
 * row found by a view tag, collect every row's tag, and tap a swatch in the latest color picker
 * dialog at its on-screen centre before confirming. Every test uses the same application context
 * for preference reads and intents. Within a test, later steps depend on files and results from
 * earlier ones; for example, the backup must exist before it can be imported.
 */
package me.renberia.colorqq.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.Ui;
import me.renberia.colorqq.activity.theme.ThemeBackgroundSettingActivity;
import me.renberia.colorqq.activity.theme.ThemeIconSettingActivity;
import me.renberia.colorqq.activity.theme.ThemeSettingActivity;
import me.renberia.colorqq.activity.theme.ThemeTextColorSettingActivity;
import me.renberia.colorqq.colorpref.ColorSettingsFragment;
import me.renberia.colorqq.colorpref.CustomBackgroundFragment;
import me.renberia.colorqq.colorpref.CustomBackgroundListFragment;
import me.renberia.colorqq.colorpref.TextAllFragment;
import me.renberia.colorqq.colorpref.TextModifiedFragment;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.widget.SimpleFileSelectItem;
import me.renberia.colorqq.widget.SimpleFullBgSelectItem;
import me.renberia.colorqq.widget.SimpleTextItem;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Compares getClass() with ==, so only a fragment of exactly this class matches and a subclass
     * does not; the first match in the support fragment manager's list wins.
     */
    private static <T extends Fragment> T page(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getClass() == type)
                return type.cast(fragment);
        // Failing here names the missing page, instead of a later NullPointerException on its
        // view.
        throw new AssertionError("no page " + type);
    }

    /** The row of a list page that shows the name, as the page builds it. */
    private static View row(ListView list, int tag, String name) {
        // Each row is built fresh from the adapter with no convertView, so the returned view is a
        // copy made for the test and not the one on screen. The first row whose tag under the
        // given key equals name is clicked, with its position passed as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(row.getTag(tag))) {
                list.performItemClick(row, i, i);
                Ui.idle();
                return row;
            }
        }
        // Reached only when no row carries the name, so a renamed or absent entry fails with the
        // name it looked for.
        throw new AssertionError("no row " + name);
    }

    /**
     * Tags come back in adapter order, which lets tests check sort order as well as contents; a
     * row without the tag adds null.
     */
    private static List<String> names(ListView list, int tag) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add((String) list.getAdapter().getView(i, null, list).getTag(tag));
        return names;
    }

    /** Taps the swatch where the picker shows it, as a finger would. */
    private static void pickPreset(int position) {
        Ui.idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        View window = picker.getWindow().getDecorView();
        GridView grid = Ui.all(window, GridView.class).get(0);
        // The position counts children of the laid-out grid, and the touch targets the colour
        // panel inside that child, not the whole cell.
        View swatch = grid.getChildAt(position).findViewById(R.id.cpv_color_panel);
        int[] at = new int[2];
        swatch.getLocationInWindow(at);
        // Adding half the width and height to the window position of the top-left corner gives the
        // centre; a swatch at (40, 100) sized 60 by 60 is touched at (70, 130).
        float x = at[0] + swatch.getWidth() / 2f, y = at[1] + swatch.getHeight() / 2f;
        // The down and up events go to the decor view at the same point, 10 ms apart, so the tap
        // reaches the swatch by normal hit-testing rather than through performClick.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idle();
        // The choice is only applied when the dialog's positive button is pressed.
        Ui.press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void themeModeDialogSavesTheMode() {
        ThemeSettingActivity activity = Robolectric.setupActivity(ThemeSettingActivity.class);
        SimpleTextItem mode = (SimpleTextItem) activity.findViewById(R.id.sti_theme_mode);
        // No theme_mode is stored yet, so the item shows its placeholder; the two choices then
        // show that each one stores the int and updates the right text, and that the second
        // overwrites the first.
        assertEquals("请选择", mode.getRightText());
        Ui.tap(mode);
        Ui.dialog().findViewById(R.id.rl_mode_two).performClick();
        assertEquals(2, PrefConfig.getInt(app, "theme_mode"));
        assertEquals("模式二", mode.getRightText());
        Ui.tap(mode);
        Ui.dialog().findViewById(R.id.rl_mode_one).performClick();
        assertEquals(1, PrefConfig.getInt(app, "theme_mode"));
        assertEquals("模式一", mode.getRightText());
    }

    @Test
    public void backupThenImportThroughTheFileBrowser() throws Exception {
        // A two-byte colour file gives the backup known content to compare after it is imported
        // again.
        File colour = new File(PathUtils.getColorDirectory() + "skin_black.xml");
        colour.getParentFile().mkdirs();
        Files.write(colour.toPath(), new byte[]{1, 2});
        ThemeSettingActivity theme = Robolectric.setupActivity(ThemeSettingActivity.class);
        Ui.tap(theme.findViewById(R.id.sti_theme_backup));
        // The toast text, with its fixed prefix removed, is the path of the backup that was
        // written.
        String backup = ShadowToast.getTextOfLatestToast().replace("主题备份保存在", "");
        assertTrue(new File(backup).isFile());
        // With the colour file gone, only the import can bring those two bytes back.
        assertTrue(colour.delete());

        Ui.tap(theme.findViewById(R.id.sti_theme_import));
        // Import asks for a result from the file browser and passes the .zip filter as an extra.
        ShadowActivity.IntentForResult request = shadowOf(theme).getNextStartedActivityForResult();
        assertEquals(".zip", request.intent.getStringExtra("filter"));
        // The browser is built from the same intent, so it sees the same filter the theme screen
        // sent.
        FileSelectActivity browser = Robolectric.buildActivity(FileSelectActivity.class, request.intent).setup().get();
        // Opens the QQColor folder first, then the backup file inside it; confirming the dialog
        // sets the browser's result.
        row((ListView) browser.findViewById(R.id.fileList), R.id.tag_name, "QQColor");
        row((ListView) browser.findViewById(R.id.fileList), R.id.tag_name, new File(backup).getName());
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Robolectric does not pass a result from one activity to another, so the browser's code
        // and intent are handed back to the theme screen here.
        shadowOf(theme).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(colour.toPath()));

        // a text file named .zip: nothing is imported, the theme stays
        File notes = new File(PathUtils.getBasePath() + "notes.zip");
        Files.write(notes.toPath(), "no theme".getBytes());
        // The toast count is recorded so the next check can prove that no toast at all appears,
        // not just a different one.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(theme).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("path", notes.getPath()));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(colour.toPath()));
    }

    @Test
    public void fileBrowserListsWalksAndReturnsThePath() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The folder "gone" is listed now and deleted later, to test a listing that has gone
        // stale.
        for (String dir : new String[]{"b_dir", "A_dir/inner", "empty", "gone"})
            new File(root, dir).mkdirs();
        for (String file : new String[]{"x.zip", "y.txt", "a.zip", "A_dir/theme.zip"})
            new File(root, file).createNewFile();
        FileSelectActivity browser = Robolectric.buildActivity(FileSelectActivity.class,
                new Intent(app, FileSelectActivity.class).putExtra("filter", ".zip")).setup().get();
        ListView list = (ListView) browser.findViewById(R.id.fileList);
        List<String> shown = names(list, R.id.tag_name);
        // Folders come first in name order, with nothing between A_dir and b_dir; next come the
        // .zip files by name; y.txt is left out by the filter.
        assertEquals(shown.indexOf("A_dir") + 1, shown.indexOf("b_dir"));
        assertTrue(shown.indexOf("b_dir") < shown.indexOf("a.zip") && shown.indexOf("a.zip") < shown.indexOf("x.zip"));
        assertFalse(shown.contains("y.txt"));

        // Opening a folder with no entries shows the empty view; going back shows the list again.
        row(list, R.id.tag_name, "empty");
        assertEquals(View.VISIBLE, browser.findViewById(R.id.emptyView).getVisibility());
        browser.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        // a folder removed after it was listed opens as empty
        View gone = list.getAdapter().getView(shown.indexOf("gone"), null, list);
        assertTrue(new File(root, "gone").delete());
        list.performItemClick(gone, shown.indexOf("gone"), 0);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.emptyView).getVisibility());
        browser.onBackPressed();
        row(list, R.id.tag_name, "A_dir");
        // The path text shows the full path of the folder that was opened.
        assertEquals(new File(root, "A_dir").getPath(), ((TextView) browser.findViewById(R.id.pathText)).getText().toString());
        row(list, R.id.tag_name, "theme.zip");
        // Confirming the file returns RESULT_OK with its full path in the "path" extra.
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(new File(root, "A_dir/theme.zip").getPath(), shadowOf(browser).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void imagePagesChangeTheFile() throws Exception {
        PathUtils.extractAsset(app, "res.zip");
        // This empty file is the only entry the saved page lists, as the next assertion shows.
        new File(PathUtils.getImageDir() + "skin_saved.png").createNewFile();
        ThemeIconSettingActivity activity = Robolectric.setupActivity(ThemeIconSettingActivity.class);
        ListView saved = (ListView) page(activity, CustomBackgroundFragment.class).getView();
        assertEquals("[skin_saved.png]", names(saved, R.id.image_file_name).toString());

        ListView common = (ListView) page(activity, CustomBackgroundListFragment.class).getView();
        File file = new File(PathUtils.getImageDir() + "skin_header_bar_bg.png");
        // Each click on the row opens a list of choices. Choice 2 writes the file and choice 0
        // deletes it. Choice 3 writes it after a preset colour is picked. Choice 1 starts another
        // activity that gets the file's path as "filePath".
        row(common, R.id.image_file_name, file.getName());
        Ui.choose(2);
        assertTrue(file.length() > 0);
        row(common, R.id.image_file_name, file.getName());
        Ui.choose(0);
        assertFalse(file.exists());
        row(common, R.id.image_file_name, file.getName());
        Ui.choose(3);
        pickPreset(2);
        assertTrue(file.length() > 0);
        row(common, R.id.image_file_name, file.getName());
        Ui.choose(1);
        assertEquals(file.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("filePath"));
    }

    @Test
    public void colourPagesPickAndReset() {
        // The colour folder must exist before the screen is set up.
        new File(PathUtils.getColorDirectory()).mkdirs();
        org.robolectric.android.controller.ActivityController<ThemeTextColorSettingActivity> screen =
                Robolectric.buildActivity(ThemeTextColorSettingActivity.class).setup();
        ThemeTextColorSettingActivity activity = screen.get();
        ListView common = (ListView) page(activity, ColorSettingsFragment.class).getView();
        ListView modified = (ListView) page(activity, TextModifiedFragment.class).getView();
        ListView all = (ListView) page(activity, TextAllFragment.class).getView();
        // Every name on the common page also appears on the all page; the modified page starts
        // empty because no colour file has been written yet.
        assertTrue(names(all, R.id.tag_color_text).containsAll(names(common, R.id.tag_color_text)));
        assertEquals(0, modified.getAdapter().getCount());

        View row = row(common, R.id.tag_color_text, "skin_black.xml");
        // An unchanged colour shows the default label in its type tag.
        assertEquals("默认", row.getTag(R.id.tag_color_type));
        pickPreset(0);
        screen.pause().resume(); // back on the screen: the page in front is redrawn
        assertEquals("[skin_black.xml]", names(modified, R.id.tag_color_text).toString());
        row = row(modified, R.id.tag_color_text, "skin_black.xml");
        // After the first preset is picked, the type tag holds that colour as #AARRGGBB text, here
        // #FFF44336.
        assertEquals("#FFF44336", row.getTag(R.id.tag_color_type));
        // Choice 0 resets the colour: its file is deleted and the modified page is empty again.
        Ui.choose(0);
        assertFalse(new File(PathUtils.getColorDirectory() + "skin_black.xml").exists());
        assertEquals(0, modified.getAdapter().getCount());
    }

    /**
     * Native graphics mode is used so that the copied PNG is decoded into a real bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundItemsShowTheirFiles() throws Exception {
        org.robolectric.android.controller.ActivityController<ThemeBackgroundSettingActivity> screen =
                Robolectric.buildActivity(ThemeBackgroundSettingActivity.class).setup().pause();
        ThemeBackgroundSettingActivity activity = screen.get();
        File main = new File(PathUtils.getBackgroundDir() + "background_main.png");
        main.getParentFile().mkdirs();
        Files.write(main.toPath(), Files.readAllBytes(new File("src/main/res/drawable-nodpi/qq.png").toPath()));
        screen.resume();
        List<SimpleFileSelectItem> items = Ui.all(activity.findViewById(R.id.lls_theme_background_item), SimpleFileSelectItem.class);
        // Of the four items, the first shows the copied file as a bitmap; the second has a
        // BitmapDrawable with no bitmap because it has no file.
        assertEquals(4, items.size());
        assertNotNull(((BitmapDrawable) Ui.all(items.get(0), ImageView.class).get(0).getDrawable()).getBitmap());
        assertNull(((BitmapDrawable) Ui.all(items.get(1), ImageView.class).get(0).getDrawable()).getBitmap());
    }

    @Test
    public void specialSettingsPassOnTheirExtras() {
        // friend_text_color is passed in but never checked; only the bubble and sound screens are
        // checked for the values they pass on.
        Intent intent = new Intent(app, SpecialSettingActivity.class)
                .putExtra("friend_text_color", 0xff112233).putExtra("mine_text_color", 0xff445566).putExtra("sound_type", 7);
        SpecialSettingActivity activity = Robolectric.buildActivity(SpecialSettingActivity.class, intent).setup().get();
        int[] items = {R.id.bubble, R.id.full_background, R.id.notify_sound, R.id.playpause};
        Class<?>[] screens = {BubbleSettingActivity.class, FullBackgroundSettingActivity.class, SoundSettingActivity.class, MusicSettingActivity.class};
        // The items and the expected screens are matched by index, and each tap must start exactly
        // that screen.
        for (int i = 0; i < 4; i++) {
            Ui.tap(activity.findViewById(items[i]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0)
                assertEquals(0xff445566, started.getIntExtra("mine_text_color", 0));
            if (i == 2)
                assertEquals(7, started.getIntExtra("sound_type", 0));
        }
    }

    @Test
    public void bubblePreviewRedrawsOnChange() {
        BubbleSettingActivity activity = Robolectric.buildActivity(BubbleSettingActivity.class,
                new Intent(app, BubbleSettingActivity.class).putExtra("mine_text_color", 0xff445566)).setup().get();
        // The second child of the message list shows the text colour passed in as mine_text_color.
        TextView mine = (TextView) ((RelativeLayout) activity.findViewById(R.id.msgList)).getChildAt(1);
        assertEquals(0xff445566, mine.getCurrentTextColor());
        PrefConfig.putInt(activity, "mine_bubble_startColor", 0xffff0000);
        // The preference is changed without calling the screen; running the main looper for 300 ms
        // lets the preview redraw before its background is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The first layer of the bubble background is a gradient, and its first colour is the new
        // start colour.
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) mine.getBackground()).getDrawable(0);
        assertEquals(0xffff0000, shape.getColors()[0]);
    }

    @Test
    public void fullBackgroundsAreWritten() {
        FullBackgroundSettingActivity activity = Robolectric.setupActivity(FullBackgroundSettingActivity.class);
        // Setup alone creates a .nomedia file in the background folder.
        assertTrue(new File(PathUtils.getBackgroundDir() + ".nomedia").isFile());
        SimpleFullBgSelectItem drawer = (SimpleFullBgSelectItem) activity.findViewById(R.id.si_slide_bg);
        Ui.tap(drawer);
        // Choice 2 opens the colour picker; the fifth preset is then written as the drawer's
        // bitmap file.
        Ui.choose(2);
        pickPreset(4);
        assertTrue(new File(PathUtils.getBackgroundDir() + "fullBackground_drawer.bitmap").length() > 0);
    }

    @Test
    public void chosenMp3BecomesTheSound() throws Exception {
        Robolectric.buildActivity(SoundSettingActivity.class, new Intent(app, SoundSettingActivity.class).putExtra("sound_type", 5)).setup();
        // Sound type 5 opens a dialog with this notice as soon as the screen is set up.
        assertTrue(Ui.texts(Ui.dialog()).contains("请将默认的消息提示音修改为叮咚或经典"));
        // The dialog record is cleared so the next null check sees only dialogs from the second
        // screen.
        ShadowDialog.reset();
        SoundSettingActivity activity = Robolectric.buildActivity(SoundSettingActivity.class,
                new Intent(app, SoundSettingActivity.class).putExtra("sound_type", 2131230721)).setup().get();
        // With the second sound_type value, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        Files.write(song.toPath(), new byte[]{3, 1, 4});
        int[] items = {R.id.add_friend, R.id.add_special_friend};
        String[] targets = {"sound_friend.mp3", "sound_special_friend.mp3"};
        // Each add item asks for a .mp3 file and copies the chosen file, byte for byte, to its own
        // target under the resource folder.
        for (int i = 0; i < 2; i++) {
            Ui.tap(activity.findViewById(items[i]));
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(".mp3", request.intent.getStringExtra("filter"));
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("path", song.getPath()));
            assertArrayEquals(new byte[]{3, 1, 4}, Files.readAllBytes(new File(PathUtils.getResourceDir() + targets[i]).toPath()));
        }
    }

    @Test
    public void musicSettingsSaveTheStyleAndUnpackOnce() {
        MusicSettingActivity activity = Robolectric.setupActivity(MusicSettingActivity.class);
        File icon = new File(PathUtils.getBasePath() + "music/icons/list.png");
        // The icon exists after the first start, so deleting it succeeds.
        assertTrue(icon.delete());
        Ui.tap(activity.findViewById(R.id.siMusicStyle));
        Ui.choose(1);
        // Choice 1 stores style 1 and changes the item's right text to match.
        assertEquals(1, PrefConfig.getInt(app, "music_notify_style"));
        assertEquals("仿安卓O样式", ((SimpleTextItem) activity.findViewById(R.id.siMusicStyle)).getRightText());
        // A second start does not create the deleted icon again, so the music files are unpacked
        // only on the first start.
        Robolectric.setupActivity(MusicSettingActivity.class);
        assertFalse(icon.exists());
    }
}
