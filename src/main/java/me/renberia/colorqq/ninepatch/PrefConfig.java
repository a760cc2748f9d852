/*
 * Holds the module's settings in two forms. In the app, the static getters and putters work on the
 * private SharedPreferences file me.renberia.colorqq, and each putter commits its value before
 * calling PathUtils.updatePreferences. Hooks build an instance and read the parsed JSON copy
 * through the instance getters, which return false, 0, "" or the given default for absent keys. An
 * instance reads the copy only in its constructor, so later writes reach only instances built
 * afterwards.
 */
package me.renberia.colorqq.ninepatch;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * The module's settings. The app reads and writes the preference file "me.renberia.colorqq" with
 * the static calls, and every write refreshes the copy that the hooks read with
 * {@code new PrefConfig()}.
 */
public class PrefConfig {

    /**
     * Parsed copy of the settings. It stays an empty object when the file is absent, unreadable or
     * not valid JSON, so every getter then returns its default.
     */
    private JSONObject values;

    /** Reads the copy that PathUtils.updatePreferences wrote; no copy reads as no settings. */
    public PrefConfig() {
        values = new JSONObject();
        File file = new File(PathUtils.getBasePath() + PathUtils.PREFERENCES_FILE);
        if (!file.isFile())
            return;
        try {
            InputStream input = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1)
                output.write(buffer, 0, n);
            input.close();
            // Assigned only after the whole file has parsed, so a failure part-way leaves the
            // empty object set above.
            values = new JSONObject(output.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return values.optInt(key, defValue);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return values.optString(key, defValue);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        // commit() stores the value synchronously, so the value is already saved when the copy is
        // refreshed.
        prefs(context).edit().putString(key, value).commit();
        PathUtils.updatePreferences(context);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
        PathUtils.updatePreferences(context);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
        PathUtils.updatePreferences(context);
    }
}
