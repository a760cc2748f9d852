/*
 * Writes skin-colored images to disk. generateSkinImage quits with a toast unless the background
 * directory has entries. For names not ending in ".9.png" it overwrites the file with a solid
 * skin-color PNG, and for ".9.png" names it tints baseColor.9.png from that directory and saves it
 * through NinePatchBuilder. isNinePatch reports whether a decoded bitmap carries a valid
 * nine-patch chunk.
 */
package me.renberia.colorqq.ninepatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.renberia.colorqq.bitmap.NinePatchBuilder;
import me.renberia.colorqq.app.AppHolder;

public class SkinNinePatchFactory {

    /**
     * SRC_IN keeps each source pixel's alpha but replaces its color, so the result has the shape
     * and transparency of p in a single flat color; size and config are copied from p.
     */
    public static Bitmap tintBitmap(Bitmap p, int color) {
        Bitmap bitmap = Bitmap.createBitmap(p.getWidth(), p.getHeight(), p.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        canvas.drawBitmap(p, 0, 0, paint);
        return bitmap;
    }

    public static void generateSkinImage(int skinColor, File image) {
        File baseDir =  new File(PathUtils.getBackgroundDir());
        // File.list() returns null when the path is not a readable directory, which is handled the
        // same as an empty directory: nothing is written.
        if (baseDir.list() == null || baseDir.list().length == 0) {
            Toast.makeText(AppHolder.getInstance().getContext(), "生成图片的核心文件丢失，请重置资源后重置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!image.getName().endsWith(".9.png")) {
            Bitmap bitmap = null;
            try (FileInputStream input = new FileInputStream(image)) {
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // create default rect
            Bitmap result = Bitmap.createBitmap(bitmap == null ? 10: bitmap.getWidth(),
                    bitmap != null ? bitmap.getHeight(): 10, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(skinColor);
            canvas.drawBitmap(result, 0, 0, null);
            if (image.exists()) {
                image.delete();
            }
            try {
                image.createNewFile();
                OutputStream stream = new FileOutputStream(image);
                // PNG is lossless, so the quality value 80 has no effect.
                result.compress(Bitmap.CompressFormat.PNG, 80, stream);
                stream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }
        Bitmap raw = BitmapFactory.decodeFile(PathUtils.getBackgroundDir() + "baseColor.9.png");
        NinePatchBuilder ninePatchBuilder;
        // This name reuses the chunk of the untinted base image with the tinted pixels instead of
        // running process().
        if ("skin_tips_newmessage.9.png".equals(image.getName())) {
            ninePatchBuilder = new NinePatchBuilder(raw, true);
            ninePatchBuilder.setPatch(tintBitmap(raw, skinColor), raw.getNinePatchChunk());
        } else {
            ninePatchBuilder = new NinePatchBuilder(tintBitmap(raw, skinColor), true);
            ninePatchBuilder.process();
        }
        try {
            if (image.exists()) {
                image.delete();
            }
            ninePatchBuilder.save(image, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isNinePatch(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        // Ordinary bitmaps return a null chunk, so they count as not nine-patch.
        return chunk == null ? false : NinePatch.isNinePatchChunk(chunk);
    }
}
