/*
 * Lists only the colours that have a saved file, taking the colour directory's entries sorted by
 * name and binding them through ColorAdapter's usual rows.
 */
package me.renberia.colorqq.colorpref;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.renberia.colorqq.adapter.ColorAdapter;
import me.renberia.colorqq.ninepatch.PathUtils;

/**
 * 已修改的颜色：颜色目录里已保存的颜色文件
 */
public class TextModifiedFragment extends ColorSettingsFragment {

    @Override
    protected ColorAdapter createAdapter() {
        return new ColorAdapter(getContext()) {
            @Override
            protected List<String> loadNames() {
                String[] files = new File(PathUtils.getColorDirectory()).list();
                // File.list() returns null when the directory is missing or unreadable, which
                // gives an empty list here. The sort uses String order, so "B" comes before "a".
                List<String> names = files == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(files));
                Collections.sort(names);
                return names;
            }
        };
    }
}
