/*
 * Checks that values written through PrefConfig's static setters with a Context are read back by
 * an instance built without one, and that unset keys fall back to defaults.
 */
package me.renberia.colorqq.ninepatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrefConfigTest {

    @Test
    public void savedInAppIsReadByHooks() {
        Context app = RuntimeEnvironment.getApplication();
        // The base folder must exist before the setters write.
        new File(PathUtils.getBasePath()).mkdirs();
        PrefConfig.putBoolean(app, "tab_use", true);
        PrefConfig.putInt(app, "tab_height", 60);
        PrefConfig.putString(app, "chat_hint", "说点什么");

        PrefConfig hookSide = new PrefConfig();
        assertTrue(hookSide.getBoolean("tab_use"));
        assertEquals(60, hookSide.getInt("tab_height", 54));
        assertEquals("说点什么", hookSide.getString("chat_hint"));
        // An unset int key returns the default passed in.
        assertEquals(2, hookSide.getInt("tab_IndicatorHeight", 2));
        // An unset string reads as "".
        assertEquals("", PrefConfig.getString(app, "app_verson"));
    }
}
