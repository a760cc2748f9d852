/*
 * Drives PicSelectActivity through its picture request. The activity is started with a filePath
 * extra and storage-read permission already granted, and it asks for an image through
 * ACTION_GET_CONTENT. When a picture is picked, its bytes are copied to filePath and the activity
 * finishes. A cancelled request just finishes it.
 */
package me.renberia.colorqq.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PicSelectActivityTest {

    private PicSelectActivity start(String filePath) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted in advance, so the next started activity the test reads is the picture request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, PicSelectActivity.class).putExtra("filePath", filePath);
        // setup() runs create, start and resume, so the request has already been made when it
        // returns.
        return Robolectric.buildActivity(PicSelectActivity.class, intent).setup().get();
    }

    @Test
    public void pickedPictureIsCopiedToFilePath() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "theme/background_main.png");
        PicSelectActivity activity = start(target.getPath());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());

        File picked = File.createTempFile("picked", ".png");
        // Three known bytes, so the comparison below proves that the content was copied unchanged.
        Files.write(picked.toPath(), new byte[]{7, 8, 9});
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(target.toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelCloses() {
        PicSelectActivity activity = start("/unused");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data Intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
