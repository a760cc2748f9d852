package me.renberia.colorqq.ninepatch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The module's folders under {@code <external storage>/QQColor/}, which the settings app writes
 * and the hooks in the host app read, and the file helpers that work on them.
 */
public class PathUtils {

    /** The copy of the preferences that the hooks read (see PrefConfig). */
    static final String PREFERENCES_FILE = "preferences.json";

    /**
     * Every folder path below ends in "/", so callers append file names without a separator.
     */
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/QQColor/";
    }

    /** The skin root handed to the host's skin engine. */
    public static String getSkinRootPath() {
        return getBasePath() + "theme/";
    }

    /** Binary colour xml files. */
    public static String getColorDirectory() {
        return getSkinRootPath() + "color/";
    }

    /** Theme images. */
    public static String getImageDir() {
        return getSkinRootPath() + "drawable/";
    }

    /** Backgrounds, full-screen backgrounds and the nine-patch template baseColor.9.png. */
    public static String getBackgroundDir() {
        return getSkinRootPath() + "background/";
    }

    public static String getResourceDir() {
        return getBasePath() + "sound/";
    }

    public static String getIconDir() {
        return getBasePath() + "icons/";
    }

    public static String getIconPath(String name) {
        return getIconDir() + name;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadBitmap(String name) {
        return BitmapFactory.decodeFile(getIconPath(name));
    }

    public static String getTabIconDir() {
        return getBasePath() + "tab/";
    }

    /** A tab icon by its name without extension, such as "tab_icon0". */
    public static String getNamedPath(String name) {
        return getTabIconDir() + name + ".png";
    }

    public static String getTopIconDir() {
        return getBasePath() + "top/";
    }

    public static String getBundledIconPath(String name) {
        return getTopIconDir() + name;
    }

    public static String resolvePath(String path) {
        return getBasePath() + path;
    }

    public static String lyricPath(String name) {
        return getBasePath() + "music/lyric/" + name + ".lrc";
    }

    public static String translationPath(String name) {
        return getBasePath() + "music/lyric/" + name + ".trans.lrc";
    }

    public static String defaultCoverPath() {
        return getBasePath() + "music/default_cover.png";
    }

    /** Unzips an asset of the app into the base folder. */
    public static void extractAsset(Context context, String assetName) {
        // Errors are only printed. A failure midway leaves the entries already written in place.
        try {
            InputStream input = context.getAssets().open(assetName);
            unzip(input, getBasePath());
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry names resolve against the folder, and existing files are overwritten.
     */
    private static void unzip(InputStream input, String folder) throws IOException {
        ZipInputStream zip = new ZipInputStream(input);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            File file = new File(folder, entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parent folders are made for every file, so archives without folder entries still
            // unpack.
            file.getParentFile().mkdirs();
            OutputStream output = new FileOutputStream(file);
            // Reads only the current entry: ZipInputStream returns -1 at the entry's end and stays
            // open for the next one.
            copy(zip, output);
            output.close();
        }
    }

    /**
     * Copies until end of stream and closes neither stream.
     */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1)
            output.write(buffer, 0, n);
    }

    /**
     * Children go first because File.delete fails on a non-empty folder. Returns whether the path
     * itself was removed, which is false when it did not exist.
     */
    public static boolean deleteFolder(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteFolder(child.getPath());
        return file.delete();
    }

    public static boolean copyFile(String from, String to) {
        try {
            File target = new File(to);
            // Creates the target's folders. Any IOException returns false.
            target.getParentFile().mkdirs();
            InputStream input = new FileInputStream(from);
            OutputStream output = new FileOutputStream(target);
            copy(input, output);
            input.close();
            output.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Zips the folder's content, with entry names relative to the folder. */
    public static boolean zipFolder(String folder, String zipPath) {
        File root = new File(folder);
        // Returns false without creating the zip file when the path is not a folder.
        if (!root.isDirectory())
            return false;
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
            // The empty prefix keeps names relative: "color/a.xml", not "theme/color/a.xml".
            addToZip(zip, root, "");
            zip.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                // A trailing "/" makes ZipEntry.isDirectory true on extraction, so empty folders
                // survive a round trip.
                zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                InputStream input = new FileInputStream(file);
                copy(input, zip);
                input.close();
                zip.closeEntry();
            }
        }
    }

    /**
     * Replaces the folder with the zip's content; a file that is no zip archive or holds nothing
     * leaves the folder as it is.
     */
    public static boolean importZip(Context context, String zipPath, String folder) {
        try {
            // Opening the file as a ZipFile checks it before anything is deleted.
            ZipFile archive = new ZipFile(zipPath);
            boolean empty = archive.size() == 0;
            archive.close();
            if (empty)
                return false;
        } catch (IOException e) {
            return false;
        }
        // The old content is gone from here on. A failure while unpacking leaves the folder partly
        // filled and returns false.
        deleteFolder(folder);
        try {
            InputStream input = new FileInputStream(zipPath);
            unzip(input, folder);
            input.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the preference file's entries to a copy under the base folder: the host app cannot
     * read the app's private files.
     */
    public static void updatePreferences(Context context) {
        Map<String, ?> all = context.getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE).getAll();
        // No base folder means the resources are not unpacked yet, so nothing is written.
        if (!new File(getBasePath()).isDirectory())
            return; // written again with every change once the resources are unpacked
        try {
            OutputStream output = new FileOutputStream(getBasePath() + PREFERENCES_FILE);
            // Ints, booleans and strings become JSON values that PrefConfig's opt getters read
            // back as the same types.
            output.write(new JSONObject(all).toString().getBytes("UTF-8"));
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Colours the activity's window with the saved main theme colour. */
    public static void applyTheme(Activity activity) {
        // The default applies when no colour was saved. setNavigationBarColor needs API 21.
        int color = PrefConfig.getInt(activity, "theme_main_color", Color.parseColor("#ff009688"));
        activity.getWindow().setNavigationBarColor(color);
    }
}
