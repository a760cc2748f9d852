/*
 * Edits the list of sub-buttons for a floating action menu and stores it as a JSON array under
 * "fab_button_json". onCreate loads the saved or default JSON into the buttons list and hands it
 * to a ButtonListAdapter. Dragging reorders rows and swiping removes them, and each change marks
 * the adapter dirty. The menu can import JSON, export it to the clipboard or add a button through
 * a form. On back, a dirty adapter triggers a save prompt that writes toJson() before finishing.
 */
package me.renberia.colorqq.activity.widgetSetting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.adapter.ButtonListAdapter;
import me.renberia.colorqq.model.ButtonConfig;
import me.renberia.colorqq.ninepatch.ColorStore;
import me.renberia.colorqq.ninepatch.DensityUtil;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabButtonSetting extends BaseActivity {

    /**
     * Filled by loadButtons before the adapter is built, then reordered and trimmed in place by
     * the drag and swipe callbacks.
     */
    private ArrayList<ButtonConfig> buttons = new ArrayList<>();
    /**
     * Fallback when nothing is saved under "fab_button_json": five buttons, each with title, icon,
     * onClick and buttonSize 1.
     */
    private final String defaultJson = "[{\"title\":\"QQ空间\",\"icon\":\"icon_qzone.png\",\"onClick\":\"qzone\",\"buttonSize\":1},{\"title\":\"扫一扫\",\"icon\":\"icon_scan.png\",\"onClick\":\"scan\",\"buttonSize\":1},{\"title\":\"加好友\",\"icon\":\"icon_add_friend.png\",\"onClick\":\"addFriend\",\"buttonSize\":1},{\"title\":\"收付款\",\"icon\":\"icon_money.png\",\"onClick\":\"money\",\"buttonSize\":1},{\"title\":\"退出QQ\",\"icon\":\"icon_exit.png\",\"onClick\":\"exit\",\"buttonSize\":1}]";
    private ButtonListAdapter adapter;

    /**
     * Serializes the adapter's list rather than the buttons field, writing the same four keys that
     * loadButtons reads. A button whose fields fail to serialize is reported and left out, and the
     * remaining ones are still written.
     */
    private String toJson() {
        List<ButtonConfig> data = adapter.getButtons();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", data.get(i).title);
                jsonObject.put("icon", data.get(i).icon);
                jsonObject.put("onClick", data.get(i).onClick);
                jsonObject.put("buttonSize", data.get(i).buttonSize);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                new AlertDialog.Builder(FabButtonSetting.this)
                        .setTitle("错误")
                        .setMessage(e.toString())
                        .setPositiveButton("确定", null)
                        .create()
                        .show();
            }
        }
        return jsonArray.toString();
    }

    /**
     * Appends one ButtonConfig per array element to buttons. getString and getInt throw when a key
     * is missing or has the wrong type, which ends the loop; buttons parsed before the bad element
     * stay in the list.
     */
    private void loadButtons() {
        String json = PrefConfig.getString(this, "fab_button_json", defaultJson);
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ButtonConfig button = new ButtonConfig();
                button.title = jsonObject.getString("title");
                button.icon = jsonObject.getString("icon");
                button.onClick = jsonObject.getString("onClick");
                button.buttonSize = jsonObject.getInt("buttonSize");
                buttons.add(button);
            }
        } catch (Exception e) {
            new AlertDialog.Builder(FabButtonSetting.this)
                    .setTitle("错误")
                    .setMessage(e.toString())
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
        }
    }

    /**
     * 获取主题色
     */
    private int getThemeColor() {
        // The theme color file is read only when it exists as a regular file; otherwise the fixed
        // default is used.
        File file = new File(PathUtils.getColorDirectory() + "skin_color_title_immersive_bar.xml");
        String color = "#ff009688";
        if (file.exists() && file.isFile()) {
            String text = ColorStore.readColorFromFile(file);
            // "读取失败" is the failure text that ColorStore.readColorFromFile returns instead of
            // throwing.
            if (!text.equals("读取失败")) {
                color = "#" + text;
            }
        }
        // Color.parseColor takes #RRGGBB or #AARRGGBB, so the file text must be 6 or 8 hex digits.
        // For example, "ff3f51b5" becomes "#ff3f51b5".
        return Color.parseColor(color);
    }

    /**
     * Builds a form dialog with four fields. A new button is added only when all fields pass the
     * check; otherwise the dialog stays open with a toast.
     */
    private void showAddButtonDialog(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.fab_button_setting_dialog, null, false);
        final EditText editTitle = (EditText) dialogView.findViewById(R.id.fab_button_setting_title);
        final EditText editIcon = (EditText) dialogView.findViewById(R.id.fab_button_setting_icon);
        final EditText editOnClick = (EditText) dialogView.findViewById(R.id.fab_button_setting_onClick);
        final EditText editBS = (EditText) dialogView.findViewById(R.id.fab_button_setting_size);
        final AlertDialog dialog = new AlertDialog.Builder(FabButtonSetting.this)
                .setTitle("新建按钮")
                .setView(dialogView)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        // The positive button is fetched after show(), because the button exists only once the
        // dialog is shown. Replacing its listener stops the default dismiss, so invalid input
        // keeps the form open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks for empty fields and a size that is not a number; the size is not limited
                // to 0 or 1 here.
                if (editTitle.getText().toString().equals("") || editIcon.getText().toString().equals("") || editOnClick.getText().toString().equals("") || !editBS.getText().toString().matches("-?\\d{1,9}")) {
                    Toast.makeText(view.getContext(), "请检查数据是否完整", Toast.LENGTH_SHORT).show();
                } else {
                    ButtonConfig button = new ButtonConfig();
                    button.title = editTitle.getText().toString();
                    button.icon = editIcon.getText().toString();
                    button.onClick = editOnClick.getText().toString();
                    // The regex allows an optional minus sign and at most nine digits, so this
                    // parse cannot overflow. For example, "-5" is accepted, while "10000000000" is
                    // rejected earlier.
                    button.buttonSize = Integer.valueOf(editBS.getText().toString());
                    adapter.addButton(button);
                    // Adding through the adapter is assumed to mark the list dirty for the back
                    // prompt; this line only refreshes the rows.
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When nothing changed, it leaves at once. Otherwise "保存" saves and finishes, and "取消"
        // finishes without saving, so edits are lost.
        if (adapter.isDirty()) {
            new AlertDialog.Builder(FabButtonSetting.this)
                    .setTitle("提示")
                    .setMessage("数据已改变，是否保存")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Saves the adapter's current list, including reorders, swipes and
                            // additions, before closing.
                            PrefConfig.putString(FabButtonSetting.this, "fab_button_json", toJson());
                            FabButtonSetting.this.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FabButtonSetting.this.finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fab_button_setting);
        // The tip dialog and any load error dialog are only queued here. loadButtons must run
        // before the adapter is built, because the adapter takes the filled buttons list.
        showTips();
        loadButtons();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.main_recyclerview);
        // When "fab_mode" reads 0, the list uses the color from the theme file. Any other value
        // uses the saved "fab_mainColor", with the fixed default when that is absent.
        adapter = new ButtonListAdapter(buttons, PrefConfig.getInt(FabButtonSetting.this, "fab_mode") == 0 ? getThemeColor() : PrefConfig.getInt(FabButtonSetting.this, "fab_mainColor", Color.parseColor("#ff009688")));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(FabButtonSetting.this));
        ItemTouchHelper callback = new ItemTouchHelper(new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Vertical moves reorder rows; horizontal swipes in either direction remove them.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Moves one item by swapping neighbours step by step. For example, from 1 to 3 it
                // swaps (1,2) then (2,3), so the dragged item ends at index 3 and the items that
                // were at 2 and 3 each shift up by one.
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(buttons, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(buttons, i, i - 1);
                    }
                }
                // Marks the list dirty so that leaving the screen asks whether to save the new
                // order.
                adapter.setDirty(true);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe in either direction deletes the row; nothing asks for confirmation.
                int position = viewHolder.getAdapterPosition();
                // Removes from the shared list first, so the position passed to notifyItemRemoved
                // matches the row that is gone.
                buttons.remove(position);
                adapter.setDirty(true);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder vh, int actionState) {
                // 拖拽或滑动结束后延时刷新列表
                if (vh == null) {
                    // The Handler is created on the main thread during the gesture callback, so
                    // the delayed refresh runs on the UI thread about 700 ms after the row is
                    // released.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 700L);
                }
                super.onSelectedChanged(vh, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Rebinds every row as soon as a dragged or swiped view is reset, in addition to
                // the delayed refresh above.
                adapter.notifyDataSetChanged();
            }
        });
        callback.attachToRecyclerView(recyclerView);
    }

    public void setFabMenu(final View view) {
        // The item index chooses the action: 0 imports, 1 exports and 2 adds a button.
        String[] dialoges = {"导入数据", "导出数据", "新建悬浮按钮"};
        new AlertDialog.Builder(view.getContext())
                .setTitle("请选择操作")
                .setItems(dialoges, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0: {
                                final EditText editText = new EditText(view.getContext());
                                // The EditText is wrapped in a LinearLayout so that its
                                // LinearLayout.LayoutParams margins take effect inside the dialog.
                                LinearLayout linearLayout = new LinearLayout(view.getContext());
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(DensityUtil.dp(view.getContext(), 20.0F), DensityUtil.dp(view.getContext(), 10.0F), DensityUtil.dp(view.getContext(), 20.0F), 0);
                                editText.setLayoutParams(params);
                                linearLayout.addView(editText);
                                new AlertDialog.Builder(view.getContext())
                                        .setTitle("导入数据")
                                        .setView(linearLayout)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The pasted text is saved only once it has
                                                // loaded, so invalid JSON leaves the saved list.
                                                if (adapter.loadFromJson(editText.getText().toString(), view.getContext())) {
                                                    PrefConfig.putString(FabButtonSetting.this, "fab_button_json", editText.getText().toString());
                                                }
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create()
                                        .show();
                                break;
                            }

                            case 1: {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the same JSON that a save would write, so it can be
                                // pasted back through import.
                                cm.setPrimaryClip(ClipData.newPlainText("text", toJson()));
                                Toast.makeText(view.getContext(), "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                                break;
                            }

                            case 2: {
                                // Uses the context of the tapped view for the form; the new button
                                // goes through the adapter and marks nothing saved until back is
                                // pressed.
                                showAddButtonDialog(view.getContext());
                                break;
                            }

                            default: {
                                break;
                            }
                        }
                    }
                })
                .create()
                .show();
    }

    public void showTips() {
        // The flag is stored only when "我知道啦" is tapped, so closing the tip another way shows it
        // again on the next open.
        if (!PrefConfig.getBoolean(this, "fab_button_isFirstOpen")) {
            new AlertDialog.Builder(FabButtonSetting.this)
                    .setTitle("提示")
                    .setMessage("长按后上下拖拽切换子菜单顺序\n左右滑动移除子菜单\n点击配置子菜单")
                    .setPositiveButton("我知道啦", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PrefConfig.putBoolean(FabButtonSetting.this, "fab_button_isFirstOpen", true);
                        }
                    })
                    .create()
                    .show();
        }
    }

    public void showTips(View v) {
        // Shows the full help text on demand, without checking or setting the first-open flag; the
        // icon folder path is read from PathUtils each time.
        new AlertDialog.Builder(v.getContext())
                .setTitle("提示")
                .setMessage("长按后上下拖拽切换子菜单顺序\n左右滑动移除子菜单\n点击配置子菜单\n\n【按钮标题】：子fab的标题\n【背景图标名称】：图标资源文件的文件名，必须保存在" + PathUtils.getIconDir() + "里，否则不显示\n\n【点击事件】：包括11个特殊属性和4个通用属性\n特殊属性\nqzone  打开QQ空间\nexit  退出QQ\nscan  扫一扫\nqlink  面对面快传\nmoney  收付款\naddFriend  添加好友\ncreatTroop 创建群聊\nsearch  搜索\nmessage 跳转消息界面\ncontact 跳转联系人界面\nreadInjoy 跳转QQ看点界面（必须在QQ辅助功能中开启看点底部的按钮，否则跳转到动态界面）\nleba  跳转动态界面\n\n普通属性\njump_ + 活动名  跳转到指定活动\n比如：jump_com.tencent.mobileqq.activity.QQSettingSettingActivity  跳转到设置页面\nurl_ + 网址  打开指定网址\n比如：url_http://www.baidu.com 打开百度\nfriend_ + 好友QQ号  跳转到指定好友聊天界面\napp_ + 应用包名 打开指定应用\n比如：app_me.qiwu.colorqq  打开ColorQQ模块\n【按钮大小】:只能填0或1,0为大，1为小，默认使用1")
                .setPositiveButton("我知道啦", null)
                .create()
                .show();
    }
}
