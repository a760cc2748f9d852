/*
 * Checks that ColorStore.save writes a colour under the colour directory and readColorFromFile
 * returns it as eight hex digits, with "读取失败" for a file never written.
 */
package me.renberia.colorqq.ninepatch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ColorStoreTest {

    @Test
    public void savedColourReadsBack() {
        // save writes into this directory, which must exist beforehand.
        new File(PathUtils.getColorDirectory()).mkdirs();
        ColorStore.save(0x80112233, "skin_black.xml");
        assertEquals("80112233", ColorStore.readColorFromFile(new File(PathUtils.getColorDirectory() + "skin_black.xml")));
        assertEquals("读取失败", ColorStore.readColorFromFile(new File(PathUtils.getColorDirectory() + "skin_white.xml")));
    }
}
