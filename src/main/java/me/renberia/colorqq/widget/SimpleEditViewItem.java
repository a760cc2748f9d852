/*
 * A SimpleTextItem row whose right-hand text is an editable setting. Tapping it opens a dialog
 * with an EditText, and confirming saves the entry through PrefConfig and updates the text. init
 * looks at the tag's default value to decide whether the setting is a string or an int with a "dp"
 * or "f" suffix. It then reads the current value and installs the click listener for the tag's
 * key. The unit field is shared by init, getEditView and the dialog handler, and it picks the text
 * or numeric path in each.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.renberia.colorqq.ninepatch.DensityUtil;
import me.renberia.colorqq.ninepatch.PrefConfig;

/**
 * 输入内容来调整配置项的自定义Item
 */
public class SimpleEditViewItem extends SimpleTextItem {

    /**
     * An empty string marks a text setting. "dp" or "f" marks a numeric one, and the unit is
     * stripped from the displayed value before editing and added back after.
     */
    private String unit = "dp"; // 单位
    private String prefKey; // 配置key
    
    public SimpleEditViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleEditViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A new EditText is built for each click and wrapped in a LinearLayout, so the 20 dp side
     * margins and 10 dp top margin apply inside the dialog. Numeric units switch it to a number
     * keyboard.
     */
    private LinearLayout getEditView() {
        EditText editText = new EditText(getContext());
        if(!"".equals(unit)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParmas.setMargins(DensityUtil.dp(getContext(), 20), DensityUtil.dp(getContext(), 10), DensityUtil.dp(getContext(), 20), 0);
        editText.setLayoutParams(layoutParmas);

        LinearLayout llMain = new LinearLayout(getContext());
        llMain.addView(editText);
        return llMain;
    }

    private OnClickListener createClickListener(final String key) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                final LinearLayout llMain = getEditView();
                final EditText editText = (EditText) llMain.getChildAt(0);
                // The field is prefilled from the displayed text with the unit removed, so "12dp"
                // becomes "12".
                editText.setText("".equals(unit) ? getRightText():getRightText().replace(unit, ""));

                new AlertDialog.Builder(getContext()).setTitle(getLeftText()).setView(llMain)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ("".equals(unit)) {
                                    // Any text is accepted here, including an empty string.
                                    PrefConfig.putString(getContext(), key, editText.getText().toString());
                                    setRightText(editText.getText().toString());
                                } else if (editText.getText().toString().matches("-?\\d{1,9}")) {
                                    // An empty or too long number saves nothing.
                                    PrefConfig.putInt(getContext(), key, Integer.valueOf(editText.getText().toString()));
                                    // The display shows the typed text rather than the parsed
                                    // number, so entering "007" saves 7 but shows "007dp".
                                    setRightText(editText.getText().toString() + unit);
                                }
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        };
    }

    private void init() {
        String tag = getTag().toString();
        String[] split = tag.split(",");
        // Needs at least four fields: index 1 is the default value and index 3 is the preference
        // key. Indexes 0 and 2 are not read here.
        if(split.length > 3) {
            String defaultValue = split[1];
            // The default's suffix picks the unit: "16dp" gives "dp", "1f" gives "f", and "hello"
            // gives "", which makes it a text setting.
            unit = defaultValue.endsWith("dp") ? "dp" : defaultValue.endsWith("f") ? "f" : "";
            prefKey = split[3];
            // Text and numeric items read prefKey, the key they save under. Numeric defaults must
            // parse as int once the unit is removed.
            setRightText((("".equals(unit) ? PrefConfig.getString(getContext(), prefKey, defaultValue) : PrefConfig
                    .getInt(getContext(), prefKey,
                            Integer.valueOf(defaultValue.replace(unit, "")))) + unit));
            // If the tag has fewer than four fields, no listener is installed and tapping does
            // nothing.
            setOnClickListence(createClickListener(prefKey));
        }
    }

}
