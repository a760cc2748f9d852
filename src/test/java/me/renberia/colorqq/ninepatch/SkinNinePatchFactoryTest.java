/*
 * Checks SkinNinePatchFactory.generateSkinImage, which writes a recoloured image to a target file
 * from the base images in the background directory. Native graphics mode is needed so saved
 * bitmaps decode with their real pixels and nine-patch data.
 */
package me.renberia.colorqq.ninepatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinNinePatchFactoryTest {

    @Test
    public void plainImageBecomesSolidColour() {
        PathUtils.extractAsset(RuntimeEnvironment.getApplication(), "res.zip");
        File image = new File(PathUtils.getImageDir() + "skin_bg.png");
        // A plain png comes back 10 pixels wide and filled with the given colour; its middle pixel
        // is checked.
        SkinNinePatchFactory.generateSkinImage(0xff3366cc, image);
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        assertEquals(10, bitmap.getWidth());
        assertEquals(0xff3366cc, bitmap.getPixel(5, 5));
    }

    @Test
    public void ninePatchIsDecodedAsNinePatch() {
        PathUtils.extractAsset(RuntimeEnvironment.getApplication(), "res.zip");
        // Nine-patch names must keep their nine-patch data after recolouring, so isNinePatch
        // holds, and be painted with the colour at their centre.
        for (String name : new String[]{"skin_bubble.9.png", "skin_tips_newmessage.9.png"}) {
            File image = new File(PathUtils.getImageDir() + name);
            SkinNinePatchFactory.generateSkinImage(0xffcc3366, image);
            Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
            assertTrue(name, SkinNinePatchFactory.isNinePatch(bitmap));
            assertEquals(0xffcc3366, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    @Test
    public void emptyBaseFolderWritesNothing() {
        // The background directory exists but holds no base images, so no target file is written.
        new File(PathUtils.getBackgroundDir()).mkdirs();
        File image = new File(PathUtils.getImageDir() + "skin_bg.png");
        SkinNinePatchFactory.generateSkinImage(0xff3366cc, image);
        assertFalse(image.exists());
    }
}
