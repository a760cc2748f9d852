// Small working replacement for the TakePhoto library (not served by any registry): the members
// that PicSelectActivity calls.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    public static final int PICK_FROM_GALLERY = 1002;

    private final Activity activity;
    private final TakeResultListener listener;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * This stub does nothing here. The library's onCreate reads its saved pick and crop settings
     * back from the bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * This stub saves nothing. The library writes its pick and crop settings into the bundle so
     * that onCreate can restore them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY)
            return;
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        TResult result = new TResult();
        if (data == null || data.getData() == null) {
            listener.takeFail(result, "没有获取到图片");
            return;
        }
        try {
            result.setImage(new TImage(pathOf(data.getData())));
            listener.takeSuccess(result);
        } catch (IOException e) {
            listener.takeFail(result, e.getMessage());
        }
    }

    /** A readable file path for the Uri: a file Uri's own path, else a copy in the cache folder. */
    private String pathOf(Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        File copy = new File(activity.getCacheDir(), "picked_image");
        InputStream input = activity.getContentResolver().openInputStream(uri);
        if (input == null)
            throw new IOException("无法读取 " + uri);
        OutputStream output = new FileOutputStream(copy);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1)
            output.write(buffer, 0, n);
        input.close();
        output.close();
        return copy.getPath();
    }
}
