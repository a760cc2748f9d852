/*
 * Image view that, when constructed with a tag, treats the tag text as a path, resolves it and
 * shows the decoded file as its bitmap.
 */
package me.renberia.colorqq.music.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.renberia.colorqq.ninepatch.PathUtils;

public class MusicMenuImageView extends ImageView {

    public MusicMenuImageView(Context context) {
        super(context);
        loadTagImage();
    }

    public MusicMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTagImage();
    }

    public MusicMenuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTagImage();
    }

    private void loadTagImage() {
        // Without XML attributes the tag is null; an undecodable file yields a null bitmap, which
        // clears the image.
        if (getTag() != null) {
            setImageBitmap(BitmapFactory.decodeFile(PathUtils.resolvePath(getTag().toString())));
        }
    }

}
