/*
 * Lists every colour name from the colors_all.txt asset, reusing ColorAdapter's rows through an
 * anonymous subclass that changes only where the names come from.
 */
package me.renberia.colorqq.colorpref;

import java.util.List;

import me.renberia.colorqq.adapter.ColorAdapter;

/**
 * 全部颜色：主题可修改的全部颜色文件名
 */
public class TextAllFragment extends ColorSettingsFragment {

    @Override
    protected ColorAdapter createAdapter() {
        return new ColorAdapter(getContext()) {
            @Override
            protected List<String> loadNames() {
                return readNames(context, "colors_all.txt");
            }
        };
    }
}
