/*
 * A settings row that pairs a label button with a Switch bound to one boolean preference. init
 * reads the label, key, style and default from the tag and loads the saved state. Every change,
 * whether from the switch or from tapping the label, goes through onCheckedChanged, which saves
 * first and then notifies the optional external listener. Instance state skips the children: the
 * row saves its own checked flag in a Bundle and pushes it back into the Switch on restore.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.PrefConfig;

/**
 * 用于布尔型配置项的自定义Switch
 */
public class SimpleSwitchItem extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Button button;
    private Switch switchView;
    private String prefKey;
    /**
     * Mirrors the switch so that onSaveInstanceState can record the state without asking the
     * Switch.
     */
    private boolean checked;
    private CompoundButton.OnCheckedChangeListener listener;

    public SimpleSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.simple_switch_item, this);

        button = (Button) mView.findViewById(R.id.item_button);
        switchView = (Switch) mView.findViewById(R.id.item_switch);

        String tag = getTag().toString();
        // A tag such as "Label,key_name,0,1" gives the label, the preference key, button style 0
        // and a default of on. All four fields are read.
        String[] fields = tag.split(",");
        if (fields.length > 0) {
            button.setText(fields[0]);
            prefKey =fields[1];
            setButtonBackground(fields[2]);
            SharedPreferences prefs = getContext().getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
            // The default is on only for the exact string "1"; values such as "true" or "0" mean
            // off. A value saved under prefKey overrides the default.
            checked = prefs.getBoolean(prefKey, fields[3].equals("1"));
            button.setOnClickListener(this);
            // setChecked runs before the listener is attached, so loading the saved state neither
            // writes it back nor notifies the external listener.
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saving happens before the external listener runs, so a listener that reads the
        // preference already sees the new value.
        PrefConfig.putBoolean(getContext(), prefKey, isChecked);
        checked = isChecked;
        if (listener != null) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == button) {
            // toggle goes through the Switch's checked-change path, so tapping the label reaches
            // onCheckedChanged just like tapping the switch.
            switchView.toggle();
        }
    }

    /**
     * Every row inflates the same layout, so the switches in all rows share one view id. Restoring
     * the children from the id-keyed container could give one row another row's state.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // 不恢复子View的状态，开关状态由onRestoreInstanceState恢复
        dispatchThawSelfOnly(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is stored under "Parcelable" so that onRestoreInstanceState can
        // hand it back unchanged.
        bundle.putParcelable("Parcelable", super.onSaveInstanceState());
        bundle.putBoolean("isChecked", checked);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("Parcelable"));
            checked = bundle.getBoolean("isChecked");
            // If the restored value differs, setChecked fires onCheckedChanged, which saves it to
            // preferences again and calls the external listener.
            switchView.setChecked(checked);
        } else {
            // Any state that is not a Bundle is passed straight to RelativeLayout.
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * 设置按钮样式
     * @param style：背景样式编号"0"~"3"，其它值不做处理
     */
    public void setButtonBackground(String style){
        switch (style){
            case "0":
                button.setBackgroundResource(R.drawable.item_button_0);
                break;
            case "1":
                button.setBackgroundResource(R.drawable.item_button_1);
                break;
            case "2":
                button.setBackgroundResource(R.drawable.item_button_2);
                break;
            case "3":
                button.setBackgroundResource(R.drawable.item_button_3);
                break;
        }
    }

    /**
     * 给开关状态改变绑定事件，在保存配置之后调用
     * @param listener：自定义开关状态改变事件
     */
    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        // Only one external listener is held: a new call replaces the previous one, and null
        // removes it.
        this.listener = listener;
    }
}
