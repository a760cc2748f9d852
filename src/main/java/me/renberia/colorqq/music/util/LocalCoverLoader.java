/*
 * Builds album-art content URIs from a media-store album id, and keeps two static bitmap decode
 * option sets that are configured once when the class loads.
 */
package me.renberia.colorqq.music.util;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class LocalCoverLoader
{

    private static final BitmapFactory.Options optionsA = new BitmapFactory.Options();
    private static final BitmapFactory.Options optionsB = new BitmapFactory.Options();

    static {
        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
        optionsA.inPreferredConfig = Bitmap.Config.RGB_565;
        optionsA.inDither = false;

        optionsB.inPreferredConfig = Bitmap.Config.RGB_565;
        optionsB.inDither = false;
    }

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static Uri getAlbumArtUri(long album_id)
    {
        // Appends the id as the last path segment, so album id 42 yields the albumart URI ending
        // in /42.
        return ContentUris.withAppendedId(ALBUM_ART_URI, album_id);
    }
}
