/*
 * Backs a RecyclerView list of button configurations, drawing each row with its title, a shared
 * background colour and an icon bitmap loaded from the stored icon string. Tapping a row opens an
 * edit dialog whose confirm handler replaces that entry in place; addButton appends, and
 * loadFromJson swaps in a whole list parsed from JSON. The adapter works directly on the list it
 * was given, so changes show through getButtons and in the caller's own reference. The dirty flag
 * is raised by edits and additions and is read and reset by the owner through isDirty and
 * setDirty.
 */
package me.renberia.colorqq.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import me.renberia.colorqq.R;
import me.renberia.colorqq.model.ButtonConfig;
import me.renberia.colorqq.ninepatch.PathUtils;

public class ButtonListAdapter extends RecyclerView.Adapter {
    /**
     * Holds a row's views, looked up once per inflated row; the whole row is the tap target.
     */
    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView backgroundView;
        ImageView iconView;
        View clickView;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.button_title);
            backgroundView = (ImageView)itemView.findViewById(R.id.button_background);
            iconView = (ImageView)itemView.findViewById(R.id.button_icon);
            clickView = itemView;
        }
    }

    /**
     * Set when the user edits or adds a button; loadFromJson leaves it unchanged, and only
     * setDirty clears it.
     */
    private boolean dirty = false;
    private List<ButtonConfig> buttons;
    private int buttonColor;

    public ButtonListAdapter(List<ButtonConfig> buttons, int buttonColor) {
        this.buttons = buttons;
        this.buttonColor = buttonColor;
    }

    /**
     * Inflates one row without attaching it, because RecyclerView adds the view to the parent
     * itself.
     */
    public ButtonViewHolder createHolder(ViewGroup parent, int viewType) {
        View wrap = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
        return new ButtonViewHolder(wrap);
    }

    public boolean isDirty() {
        return dirty;
    }

    public List<ButtonConfig> getButtons() {
        return buttons;
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Prefills the four fields from the entry at position, with the integer size shown as text.
     */
    public void showEditDialog(Context context, final int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.edit_button_dialog, null, false);
        final EditText titleEdit = (EditText)view.findViewById(R.id.dialog_button_title);
        final EditText iconEdit = (EditText)view.findViewById(R.id.dialog_button_icon);
        final EditText onClickEdit = (EditText)view.findViewById(R.id.dialog_button_onclick);
        final EditText sizeEdit = (EditText)view.findViewById(R.id.dialog_button_size);
        titleEdit.setText(buttons.get(position).title);
        iconEdit.setText(buttons.get(position).icon);
        onClickEdit.setText(buttons.get(position).onClick);
        sizeEdit.setText(String.valueOf(buttons.get(position).buttonSize));

        // The positive button gets a null listener here and is rewired after show, because
        // getButton only returns the button once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("配置按钮").setView(view).setPositiveButton("确定", null).setNegativeButton("取消", null).create();
        dialog.show();
        // Own listener so the dialog stays open when input is incomplete
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be non-empty and the size a whole number; otherwise the
                // dialog stays open.
                if (!titleEdit.getText().toString().equals("") &&
                        !iconEdit.getText().toString().equals("") &&
                        !onClickEdit.getText().toString().equals("") &&
                        sizeEdit.getText().toString().matches("-?\\d{1,9}")) {
                    ButtonConfig buttonConfig = new ButtonConfig();
                    buttonConfig.title = titleEdit.getText().toString();
                    buttonConfig.icon = iconEdit.getText().toString();
                    buttonConfig.onClick = onClickEdit.getText().toString();
                    // The pattern caps the size at nine digits so Integer.valueOf cannot overflow;
                    // for example "-12" gives -12, while "1234567890" is rejected and the dialog
                    // stays open.
                    buttonConfig.buttonSize = Integer.valueOf(sizeEdit.getText().toString());
                    // Removing then inserting at the same index replaces the entry, so the list
                    // length and every other position stay the same.
                    buttons.remove(position);
                    buttons.add(position, buttonConfig);
                    setDirty(true);
                    // A full refresh rebinds every row, so each click listener captures its
                    // current position.
                    notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    Toast.makeText(view.getContext(), "请检查数据是否完整", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ButtonViewHolder)holder, position);
    }

    /**
     * Parses a JSON array of button objects; every object needs title, icon, onClick and
     * buttonSize or the whole load fails. Returns whether it loaded.
     */
    public boolean loadFromJson(String data, Context context) {
        // Entries are parsed into a separate list first, so a malformed element or a missing key
        // leaves the current buttons untouched.
        List<ButtonConfig> tempList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ButtonConfig buttonConfig = new ButtonConfig();
                buttonConfig.title = object.getString("title");
                buttonConfig.icon = object.getString("icon");
                buttonConfig.onClick = object.getString("onClick");
                buttonConfig.buttonSize = object.getInt("buttonSize");
                tempList.add(buttonConfig);
            }
            // Only reached when every element parsed; an empty array "[]" clears the list and
            // still returns true.
            buttons.clear();
            buttons.addAll(tempList);
            notifyDataSetChanged();
            return true;
        } catch (Exception e) {
            // Any parse error, including a non-array top level or a non-integer buttonSize, is
            // shown with the exception text and the load reports false.
            new AlertDialog.Builder(context)
                    .setTitle("错误").setMessage(e.toString()).setPositiveButton("确定", null).create().show();
            return false;
        }
    }

    /**
     * Appends to the end, marks the list as changed and redraws all rows.
     */
    public void addButton(ButtonConfig button) {
        buttons.add(button);
        dirty = true;
        notifyDataSetChanged();
    }

    /**
     * Fills a row from the entry at position. The row background has to be a GradientDrawable,
     * since it is cast before its colour is set.
     */
    public void bindItem(ButtonViewHolder holder, final int position) {
        String title = buttons.get(position).title;
        holder.titleView.setText(title);
        GradientDrawable drawable = (GradientDrawable)holder.backgroundView.getBackground();
        drawable.setColor(buttonColor);
        // The stored icon string is handed to PathUtils.loadBitmap and its result is shown.
        holder.iconView.setImageBitmap(PathUtils.loadBitmap(buttons.get(position).icon));
        // The listener keeps the position from this bind; each list change calls
        // notifyDataSetChanged, which rebinds the rows and refreshes it.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(view.getContext(), position);
            }
        });
    }

    /**
     * Lets the owner clear the flag after saving, or set it.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
