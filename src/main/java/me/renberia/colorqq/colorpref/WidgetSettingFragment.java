/*
 * Builds the widget settings page from an XML layout and attaches a click listener to each of its
 * five arrow items. Four items delegate to public open methods, each of which starts one settings
 * activity (tab bar, floating button, top bar, drawer). The chat item starts its activity inline.
 * No state is kept between calls.
 */
package me.renberia.colorqq.colorpref;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.widgetSetting.ChatSettingActivity;
import me.renberia.colorqq.activity.widgetSetting.DrawerFrameActivity;
import me.renberia.colorqq.activity.widgetSetting.FabSetting;
import me.renberia.colorqq.activity.widgetSetting.TabSetting;
import me.renberia.colorqq.activity.widgetSetting.TopSetting;
import me.renberia.colorqq.widget.SimpleArrowIntem;

public class WidgetSettingFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*加载xml布局*/
        View contentView=inflater.inflate(R.layout.activity_colorpref_widget_setting_layout,container,false);
        /*底栏个性化设置*/
        SimpleArrowIntem tabSetting = (SimpleArrowIntem) contentView.findViewById(R.id.custom_tab);
        // The findViewById results are cast and used directly, so the layout must contain every id
        // referenced here.
        tabSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTabSetting();
            }
        });
        /*悬浮按钮个性化设置*/
        SimpleArrowIntem fabSetting = (SimpleArrowIntem) contentView.findViewById(R.id.custom_fab);
        fabSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFabSetting();
            }
        });
        /*顶栏个性化设置*/
        SimpleArrowIntem topSetting = (SimpleArrowIntem)contentView.findViewById(R.id.custom_top);
        topSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopSetting();
            }
        });
        /*侧滑布局个性化设置*/
        SimpleArrowIntem drawerFrameSetting = (SimpleArrowIntem)contentView.findViewById(R.id.custom_frame);
        drawerFrameSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawerSetting();
            }
        });
        /*聊天界面个性化设置*/
        SimpleArrowIntem chatSetting = (SimpleArrowIntem)contentView.findViewById(R.id.custom_chat);
        chatSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen is the only one launched inline instead of through an open
                // method.
                Intent intent=new Intent(getContext(), ChatSettingActivity.class);
                startActivity(intent);
            }
        });

        return contentView;
    }

    /**
     * Callable outside a click. It uses getContext() as the Intent's source, so the fragment must
     * be attached to an activity when it runs.
     */
    public void openTopSetting(){
        Intent intent=new Intent(getContext(), TopSetting.class);
        startActivity(intent);
    }

    public void openDrawerSetting(){
        Intent intent=new Intent(getContext(), DrawerFrameActivity.class);
        startActivity(intent);
    }

    /**
     * startActivity here is the fragment's own, so the launch is routed through its host activity.
     */
    public void openTabSetting(){
        Intent intent=new Intent(getContext(), TabSetting.class);
        startActivity(intent);
    }

    public void openFabSetting(){
        Intent intent = new Intent(getContext(), FabSetting.class);
        startActivity(intent);
    }
}
