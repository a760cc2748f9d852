/*
 * Exercises PathUtils on the Robolectric file system: extracting the res.zip asset must create the
 * files and folders the path getters point to, and zipFolder and importZip must round-trip a
 * folder.
 */
package me.renberia.colorqq.ninepatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

    @Test
    public void extractedResourcesLayOutTheTree() {
        // The extracted tree must hold a nine-patch base image, icons, a named image, a bundled
        // icon and the colour and image directories.
        PathUtils.extractAsset(RuntimeEnvironment.getApplication(), "res.zip");
        assertTrue(new File(PathUtils.getBackgroundDir() + "baseColor.9.png").isFile());
        assertTrue(new File(PathUtils.getIconPath("icon_add.png")).isFile());
        assertTrue(new File(PathUtils.getNamedPath("tab_icon2")).isFile());
        assertTrue(new File(PathUtils.getBundledIconPath("icon_search.png")).isFile());
        assertTrue(new File(PathUtils.getColorDirectory()).isDirectory());
        assertTrue(new File(PathUtils.getImageDir()).isDirectory());
    }

    @Test
    public void zippedFolderImportsBack() throws IOException {
        // A small folder with one three-byte colour file is zipped to backup.zip.
        String theme = PathUtils.getBasePath() + "theme";
        new File(theme + "/color").mkdirs();
        FileOutputStream out = new FileOutputStream(theme + "/color/skin_a.xml");
        out.write(new byte[]{1, 2, 3});
        out.close();
        String zip = PathUtils.getBasePath() + "backup.zip";
        assertTrue(PathUtils.zipFolder(theme, zip));

        // Added after zipping; its absence after the import shows the folder is replaced by the
        // archive's contents, not merged with them.
        new File(theme + "/color/skin_b.xml").createNewFile();
        assertTrue(PathUtils.importZip(RuntimeEnvironment.getApplication(), zip, theme));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(theme + "/color/skin_a.xml").toPath()));
        assertFalse(new File(theme + "/color/skin_b.xml").exists());
        // A missing archive fails the import.
        assertFalse(PathUtils.importZip(RuntimeEnvironment.getApplication(), zip + ".missing", theme));
        // An archive with no entries must also fail, and the files already in the folder must
        // survive that failed import.
        new ZipOutputStream(new FileOutputStream(zip)).close(); // an archive that holds nothing
        assertFalse(PathUtils.importZip(RuntimeEnvironment.getApplication(), zip, theme));
        assertTrue(new File(theme + "/color/skin_a.xml").isFile());
    }
}
