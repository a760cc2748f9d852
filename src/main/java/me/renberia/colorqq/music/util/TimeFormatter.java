/*
 * Formats millisecond durations as zero-padded minutes and seconds, and loads local audio tracks
 * from the external media store into Song objects. querySongs keeps only titled tracks larger than
 * 1 MiB and longer than one minute, sorts them by title key, and marks each one as valid and
 * unselected.
 */
package me.renberia.colorqq.music.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import me.renberia.colorqq.music.model.Song;

public class TimeFormatter
{
    private static String[] projection =
            new String[] {MediaStore.Audio.Media._ID,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.ALBUM,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.ARTIST_ID,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.SIZE};

    public static String formatDuration(long duration)
    {
        StringBuffer sb = new StringBuffer();
        // Minutes do not wrap at 60: 3725000 ms gives 62 minutes with 5000 ms left over, formatted
        // as "62:05", while 65000 ms gives "01:05".
        long minute = duration / (1000 * 60);
        sb.append((minute < 10) ? "0" + minute : minute).append(":");
        long second = duration % (1000 * 60) / 1000;
        sb.append((second < 10) ? "0" + second : second);
        return sb.toString();
    }

    public static ArrayList<Song> querySongs(ContentResolver resolver)
    {
        Uri		 contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The constant 1=1 lets every condition begin with "and". The filters require a non-empty
        // title, a size over 1048576 bytes and a duration over 60000 ms.
        StringBuilder where = new StringBuilder(" 1=1 and title != ''");
        where.append(" and ").append(MediaStore.Audio.AudioColumns.SIZE + " > " + (1024 * 1024));
        where.append(" and ").append(MediaStore.Audio.AudioColumns.DURATION + " > " + (60 * 1000));
        // Sorts by the title_key column, which the media store provides for title ordering.
        String sort = MediaStore.Audio.AudioColumns.TITLE + "_key";
        Cursor   cursor = resolver.query(contentUri, projection, where.toString(), null, sort);
        if (cursor == null) {
            // Returns null when the resolver returns no cursor; a query that matches nothing
            // returns an empty list instead.
            return null;
        }
        ArrayList<Song> songs = new ArrayList<>();
        Song song;
        while (cursor.moveToNext()) {
            song = new Song();
            song.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            song.albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
            song.duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            song.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            song.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            song.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
            song.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            song.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
            // isLocal keeps its default of true, and coverUrl stays null.
            song.valid = true;
            song.selected = false;
            songs.add(song);
        }
        // Releases the cursor once every row has been copied into a Song.
        cursor.close();
        return songs;
    }
}
