/*
 * Shows the PNG files found in PathUtils.getImageDir as a ListView of thumbnails, each titled with
 * its file name. The name list is read once in the constructor, so files added later appear only
 * in a new adapter. Each bind decodes the file into a thumbnail, falls back to a transparent
 * placeholder when it cannot be read or no longer exists, and stores the name in a view tag, the
 * only per-row data exposed since getItem returns null.
 */
package me.renberia.colorqq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.PathUtils;

public class ImageFileAdapter extends BaseAdapter {

    class ImageViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView subtitleView;
    }

    private Context context;
    private List<String> imageNames = new ArrayList<>();

    /**
     * Names are kept only when they end in ".png", case-sensitive, so "a.PNG" is skipped; nothing
     * is listed if the directory is missing.
     */
    public ImageFileAdapter(Context context) {
        this.context = context;
        File dir = new File(PathUtils.getImageDir());
        if (dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            for (String filename : files) {
                if (filename.endsWith(".png"))
                    imageNames.add(filename);
            }
        }
    }

    @Override
    public int getCount() {
        return imageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ImageViewHolder holder;
        // Views are looked up once per inflated row and reused through the holder kept in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.image_list_row, parent, false);
            holder = new ImageViewHolder();
            holder.thumbView = (ImageView)view.findViewById(R.id.image_thumb);
            holder.titleView = (TextView)view.findViewById(R.id.image_item_title);
            holder.subtitleView = (TextView)view.findViewById(R.id.image_item_subtitle);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder)view.getTag();
        }

        // The name is appended directly, so the image directory string has to end with a path
        // separator for this to resolve.
        File file = new File(PathUtils.getImageDir() + imageNames.get(position));
        if (file.exists() && file.isFile()) {
            Drawable thumb;
            // The whole image is decoded at full size on every bind with no caching.
            try (FileInputStream input = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                thumb = new BitmapDrawable(context.getResources(), bitmap);
            } catch (IOException e) {
                // A read failure leaves the row with a transparent thumbnail but still shows the
                // name.
                thumb = new ColorDrawable(Color.TRANSPARENT);
                e.printStackTrace();
            }
            holder.thumbView.setImageDrawable(thumb);
            holder.titleView.setText(imageNames.get(position));
        } else {
            holder.thumbView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A file deleted since the list was built keeps its row, shown with a placeholder
            // title.
            holder.titleView.setText("文件不存在");
        }
        // The subtitle is hidden on every row of this list.
        holder.subtitleView.setVisibility(View.GONE);
        view.setTag(R.id.image_file_name, imageNames.get(position));

        return view;
    }
}
