/*
 * Reuses ColorAdapter's list loading and reloading with an asset of image names, but binds each
 * row to the image file of that name in the image directory instead of to a colour. A row shows
 * the decoded image and "已修改" when the file exists, or no image and "默认" when it does not. The row
 * keeps only the file name as its tag.
 */
package me.renberia.colorqq.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.PathUtils;

/**
 * 常用主题图片列表：每行是一个常被修改的图片名与当前图片（没有自定义时为空）。
 * 行的 tag：image_file_name 为文件名。
 */
public class ColorListAdapter extends ColorAdapter {

    public ColorListAdapter(Context context) {
        super(context);
    }

    @Override
    protected List<String> loadNames() {
        return readNames(context, "images_common.txt");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.image_list_row, parent, false);
        String name = (String) getItem(position);
        File file = new File(PathUtils.getImageDir() + name);
        ((ImageView) view.findViewById(R.id.image_thumb)).setImageBitmap(
                file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null);
        ((TextView) view.findViewById(R.id.image_item_title)).setText(name);
        ((TextView) view.findViewById(R.id.image_item_subtitle)).setText(file.isFile() ? "已修改" : "默认");
        view.setTag(R.id.image_file_name, name);
        return view;
    }
}
