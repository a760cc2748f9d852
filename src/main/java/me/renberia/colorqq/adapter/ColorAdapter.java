/*
 * Lists colour file names and shows, for each row, the colour saved under that name in the colour
 * directory, or "默认" when none can be read. The name list comes from loadNames, which subclasses
 * override to use another asset or another source. The constructor loads the list, and every
 * notifyDataSetChanged call loads it again, so the rows follow the files on disk. getView reads a
 * row's file each time the row is bound, then stores the name and the shown colour text in the
 * row's tags.
 */
package me.renberia.colorqq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.ColorStore;
import me.renberia.colorqq.ninepatch.PathUtils;

/**
 * 颜色名称列表：每行是一个颜色文件名，已保存的显示其颜色（#AARRGGBB），未保存的显示“默认”。
 * 行的 tag：tag_color_text 为文件名，tag_color_type 为“默认”或颜色值。
 */
public class ColorAdapter extends BaseAdapter {

    protected final Context context;
    private List<String> names;

    public ColorAdapter(Context context) {
        this.context = context;
        // context is assigned before this call because loadNames, including subclass overrides
        // such as the anonymous ones in the fragments, reads it while the constructor is still
        // running.
        this.names = loadNames();
    }

    /** The names listed: the commonly changed colours. Read again on every refresh. */
    protected List<String> loadNames() {
        return readNames(context, "colors_common.txt");
    }

    /** A name list shipped in the app's assets, one name a line. */
    public static List<String> readNames(Context context, String asset) {
        List<String> names = new ArrayList<>();
        try {
            // Lines that are empty or only whitespace are skipped, and the rest are trimmed. An
            // IOException is logged, and the names read so far are returned, so a missing asset
            // gives an empty list, never null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                if (!line.trim().isEmpty())
                    names.add(line.trim());
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is reloaded before super is called, so the ListView already sees the new count
        // and rows when it queries the adapter.
        names = loadNames();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.image_list_row, parent, false);
        String name = names.get(position);
        File file = new File(PathUtils.getColorDirectory() + name);
        // A missing file and a saved value equal to "读取失败" both end up as "默认". Any other value
        // gets a "#" prefix: a saved "FF00FF00" becomes "#FF00FF00", which Color.parseColor turns
        // into an opaque green swatch.
        String saved = file.isFile() ? ColorStore.readColorFromFile(file) : "读取失败";
        String type = "读取失败".equals(saved) ? "默认" : "#" + saved;
        ((ImageView) view.findViewById(R.id.image_thumb)).setImageDrawable(
                new ColorDrawable("默认".equals(type) ? Color.TRANSPARENT : Color.parseColor(type)));
        ((TextView) view.findViewById(R.id.image_item_title)).setText(name);
        ((TextView) view.findViewById(R.id.image_item_subtitle)).setText(type);
        view.setTag(R.id.tag_color_text, name);
        view.setTag(R.id.tag_color_type, type);
        return view;
    }
}
