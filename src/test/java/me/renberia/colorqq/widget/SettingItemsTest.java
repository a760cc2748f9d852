/*
 * Builds each setting item as a layout would, through its AttributeSet constructor with an
 * android:tag of comma-separated fields, then taps it and drives the dialog it opens. Each test
 * checks the value saved through PrefConfig, what the item shows, or the file or activity the
 * choice leads to. The tag orders fields differently per item: switch "title,key,0,0", colour
 * "title,key,1,default", edit "title,default with unit,2,key", file "title,0,file name".
 */
package me.renberia.colorqq.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.activity.PicSelectActivity;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;

@RunWith(RobolectricTestRunner.class)
public class SettingItemsTest {

    private BaseActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(BaseActivity.class);
    }

    /** The item as a layout inflates it: the same constructor, with the tag attribute. */
    private AttributeSet tag(String tag) {
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, tag).build();
    }

    /**
     * Depth-first search for the first view of the given type under root, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps a preset of the open colour picker, then its confirm button. */
    private static void pickPreset(int position) {
        // Idling first lets the picker dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        // The cell is built through the adapter rather than found in the grid; clicking its colour
        // panel selects that preset, position 0 giving 0xfff44336 and position 1 0xffe91e63 in
        // these tests.
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(R.id.cpv_color_panel).performClick();
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted, so the colour is saved before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchItemShowsAndSavesItsKey() {
        // The stored true must show as a checked switch when the item is built.
        PrefConfig.putBoolean(activity, "tab_use", true);
        SimpleSwitchItem item = new SimpleSwitchItem(activity, tag("启用,tab_use,0,0"));
        Switch view = find(item, Switch.class);
        assertTrue(view.isChecked());
        // Starts at true so a false proves the listener ran.
        boolean[] heard = {true};
        item.setOnCheckChangedListener((button, checked) -> heard[0] = checked);
        item.findViewById(R.id.item_button).performClick();
        assertFalse(view.isChecked());
        assertFalse(heard[0]);
        assertFalse(PrefConfig.getBoolean(activity, "tab_use"));
        // The toggled value must be visible both through the Context-based getter and through a
        // PrefConfig made without a Context.
        assertFalse(new PrefConfig().getBoolean("tab_use"));
    }

    @Test
    public void colourItemSavesThePickedColour() {
        // The picked preset must replace the tag's default colour, both in PrefConfig and on the
        // GradientDrawable swatch.
        SimpleColorItem item = new SimpleColorItem(activity, tag("颜色,tab_mainColor,1,#ff123456"));
        item.findViewById(R.id.item_button).performClick();
        pickPreset(0);
        assertEquals(0xfff44336, PrefConfig.getInt(activity, "tab_mainColor"));
        GradientDrawable swatch = (GradientDrawable) item.findViewById(R.id.item_color).getBackground();
        assertEquals(0xfff44336, swatch.getColor().getDefaultColor());
    }

    @Test
    public void editItemSavesNumberWithUnit() {
        // The value shows with its unit, "54dp", while the dialog field offers only the number,
        // "54"; saving 60 stores the int 60 and shows "60dp".
        SimpleEditViewItem item = new SimpleEditViewItem(activity, tag("高度,54dp,2,tab_height"));
        assertEquals("54dp", item.getRightText());
        item.findViewById(R.id.item_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("54", field.getText().toString());
        field.setText("60");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, PrefConfig.getInt(activity, "tab_height"));
        assertEquals("60dp", item.getRightText());

        item.findViewById(R.id.item_button).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty entry must leave the stored 60 and the shown "60dp" unchanged.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, PrefConfig.getInt(activity, "tab_height"));
        assertEquals("60dp", item.getRightText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fileItemPaintsTheChosenColour() {
        // Extracting res.zip provides the base images the chosen colour is painted from.
        PathUtils.extractAsset(activity, "res.zip");
        SimpleFileSelectItem item = new SimpleFileSelectItem(activity, tag("主界面背景,0,background_main.png"));
        item.findViewById(R.id.item_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        pickPreset(1);
        assertEquals(0xffe91e63, BitmapFactory.decodeFile(PathUtils.getBackgroundDir() + "background_main.png").getPixel(1, 1));
    }

    @Test
    public void fileItemRestoresDefaultOrOpensPicker() throws Exception {
        // An empty file stands at the item's target path so its deletion can be checked.
        File file = new File(PathUtils.getBackgroundDir() + "background_main.png");
        file.getParentFile().mkdirs();
        file.createNewFile();
        SimpleFileSelectItem item = new SimpleFileSelectItem(activity, tag("主界面背景,0,background_main.png"));
        View button = item.findViewById(R.id.item_button);

        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(file.getPath(), picker.getStringExtra("filePath"));

        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertFalse(file.exists());
    }
}
