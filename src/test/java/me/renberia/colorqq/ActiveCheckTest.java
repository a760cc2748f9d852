/*
 * Checks ActiveCheck.isActive outside the hooking framework. A null context is refused with
 * IllegalArgumentException, and a plain test application reads as inactive.
 */
package me.renberia.colorqq;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActiveCheckTest {

    @Test(expected = IllegalArgumentException.class)
    public void nullContextIsRefused() {
        ActiveCheck.isActive(null);
    }

    @Test
    public void inactiveWithoutFrameworkProvider() {
        assertFalse(ActiveCheck.isActive(RuntimeEnvironment.getApplication()));
    }
}
