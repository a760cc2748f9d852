/*
 * Sets up the theme background screen and, each time the activity resumes, asks every item in the
 * container to reload its image so the shown pictures match the current files.
 */
package me.renberia.colorqq.activity.theme;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.widget.SimpleFileSelectItem;

public class ThemeBackgroundSettingActivity extends BaseActivity {
    private LinearLayout itemContainer;

    private void refreshItems(){
        if (itemContainer!=null){
            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                View child = itemContainer.getChildAt(i);
                // Every child of the container must be a SimpleFileSelectItem; any other view
                // placed there would throw ClassCastException here.
                SimpleFileSelectItem item = (SimpleFileSelectItem) child;
                item.refreshImage();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_background_setting);
        itemContainer=(LinearLayout)findViewById(R.id.lls_theme_background_item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshItems();
    }

}
