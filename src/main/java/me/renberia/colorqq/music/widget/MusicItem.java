/*
 * Layout that inflates the music item view into itself and fills its cover and title from the
 * view's tag when one was set; every constructor ends in the same setup.
 */
package me.renberia.colorqq.music.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.PathUtils;

public class MusicItem extends RelativeLayout {

    public MusicItem(Context context) {
        super(context);
        initView();
    }

    public MusicItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MusicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaching to this returns this view, so later lookups search the inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.music_item_view, this);
        // The tag holds "<image path>,<title>"
        if (getTag() != null) {
            // An XML tag is already applied once the superclass constructor returns; with no
            // attributes the tag stays null and nothing is filled.
            String[] params = getTag().toString().split(",");
            ((ImageView) root.findViewById(R.id.music_item_cover)).setImageBitmap(BitmapFactory.decodeFile(PathUtils.resolvePath(params[0])));
            ((TextView) root.findViewById(R.id.music_item_title)).setText(params[1]);
        }
    }

}
