/*
 * Builds the miscellaneous settings page: the activation status, a switch that hides the launcher
 * entry, confirmation dialogs that reset resources or floating-button data, an about screen and a
 * donation link. Preference changes are written to the private "me.renberia.colorqq"
 * SharedPreferences file, and PathUtils.updatePreferences is called after each write. statusItem
 * is bound by findViewById before updateActiveStatus runs at the end of onCreateView.
 */
package me.renberia.colorqq.colorpref;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import me.renberia.colorqq.ActiveCheck;
import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.AboutActivity;
import me.renberia.colorqq.activity.SettingActivity;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.widget.SimpleArrowIntem;
import me.renberia.colorqq.widget.SimpleSwitchItem;
import me.renberia.colorqq.widget.SimpleTextItem;

public class MiscSettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the activation row. It is valid only after onCreateView assigns it.
     */
    private SimpleTextItem statusItem;

    private void openAlipayDonation() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=" +
                "https://qr.alipay.com/payment_code_placeholder?t=1542355035868"));
        // When resolveActivity finds no installed app for the custom URI scheme, the same intent
        // is reused with a web address so a browser can open it. Without this check, startActivity
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) { // 阻止没安装支付宝app仍然崩溃的问题
            startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://qr.alipay.com/payment_code_placeholder?t=1542355035868".toLowerCase()));
            startActivity(intent);
        }
    }

    /**
     * Uses only its argument. The caller passes ActiveCheck's result, so the label reflects the
     * state at the moment the view was created.
     */
    private void updateActiveStatus(boolean isActive) {
        if (!isActive) {
            statusItem.setRightText("未激活");
            statusItem.setRightTextColor(Color.RED);
        } else {
            statusItem.setRightText("已激活");
            statusItem.setRightTextColor(Color.parseColor("#2c2c2c"));
        }
    }

    /**
     * 切换应用图标状态
     *
     * @param hide 为 true 时隐藏图标
     */
    private void setLauncherIconHidden(boolean hide, Context context) {
        // Toggles the launcher alias by class name. Disabling it removes the launcher entry.
        // COMPONENT_ENABLED_STATE_DEFAULT restores whatever the manifest declares rather than
        // forcing the alias on. DONT_KILL_APP keeps this process running through the change.
        ComponentName componentName = new ComponentName(context, "me.renberia.colorqq.activity.SplashActivityAlias");
        context.getPackageManager().setComponentEnabledSetting(componentName,
                (hide) ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The icon change uses the button's context and the preference write uses the fragment's.
        // apply() updates the in-memory preferences at once and saves to disk in the background,
        // and updatePreferences runs after it.
        setLauncherIconHidden(isChecked, buttonView.getContext());
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("module_hideApp", isChecked).apply();
        PathUtils.updatePreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*加载xml布局*/
        View view = inflater.inflate(R.layout.activity_colorpref_misc_setting_layout, container, false);

        /*激活信息*/
        statusItem = (SimpleTextItem) view.findViewById(R.id.activeInfo);
        /*在图标中隐藏模块激活入口*/
        SimpleSwitchItem itemIcon = (SimpleSwitchItem) view.findViewById(R.id.item_hide_activate_button);
        // This fragment is the switch listener, so every toggle goes through onCheckedChanged.
        itemIcon.setOnCheckChangedListener(this);
        /*恢复默认资源文件*/
        SimpleArrowIntem prepareRes = (SimpleArrowIntem) view.findViewById(R.id.prepare_resources);
        prepareRes.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("所有资源即将被重置")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only on the positive button. The negative button has a null
                                // listener and just dismisses the dialog.
                                SettingActivity.prepareResources(getContext());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });
        /*恢复悬浮按钮默认设置*/
        SimpleArrowIntem resetFab = (SimpleArrowIntem) view.findViewById(R.id.reset_fab_setting);
        resetFab.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("悬浮按钮数据将被重置")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getActivity() and getContext() open the same named preferences
                                // file here.
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // All four floating-button keys are removed through one editor and
                                // saved by a single apply(), so they are cleared together.
                                editor.remove("fab_menu_icName");
                                editor.remove("fab_menu_marginEnd");
                                editor.remove("fab_menu_marginBottom");
                                editor.remove("fab_button_json");
                                editor.apply();
                                // Called after apply(), so the removals are already in the
                                // in-memory preferences when it runs.
                                PathUtils.updatePreferences(getContext());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            }
        });
        /*关于模块*/
        SimpleArrowIntem aboutItem = (SimpleArrowIntem) view.findViewById(R.id.about_module);
        aboutItem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AboutActivity.class);
                startActivity(intent);
            }
        });
        /*赞助*/
        SimpleArrowIntem donateItem = (SimpleArrowIntem) view.findViewById(R.id.donate);
        donateItem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlipayDonation();
            }
        });
        // Checked once per view creation; the label does not change while this view lives.
        updateActiveStatus(ActiveCheck.isActive(getContext()));
        return view;
    }
}
