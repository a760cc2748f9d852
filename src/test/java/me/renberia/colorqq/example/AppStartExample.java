/*
 * Goes from the package's launch intent to a class Robolectric can build by reading
 * ActivityInfo.targetActivity. This assumes the launch component is an activity-alias: for any
 * other entry targetActivity would be null and Class.forName would fail. The activity is then set
 * up and the main looper run. The screen's texts, and those of a dialog only if it is still
 * showing, are printed before the picture is saved.
 */
package me.renberia.colorqq.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import me.renberia.colorqq.Ui;


/**
 * Starts the settings app as its users do, under Robolectric (its host): the launcher entry of
 * the manifest. Prints what the first screen shows, and any dialog over it, and leaves a picture
 * of it in target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartExample {

    @Test
    public void startFromTheLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityInfo entry = app.getPackageManager().getActivityInfo(launch.getComponent(), PackageManager.GET_META_DATA);
        System.out.println("launcher entry: " + launch.getComponent().getClassName() + " -> " + entry.targetActivity);
        Class<? extends Activity> target = Class.forName(entry.targetActivity).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(target, launch).setup().get();
        // Running the main looper first lets work posted during startup, such as a dialog shown
        // after creation, happen before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("screen:");
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed; only one that is still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        Ui.savePicture(activity.getWindow().getDecorView(), "target/first-screen.png");
    }

    /** The texts a person sees, in order. */
    private static void print(View view, String indent) {
        // isShown also checks ancestors, and returning here skips the whole subtree, so text
        // inside a hidden parent is never printed.
        if (view.getVisibility() != View.VISIBLE || !view.isShown())
            return;
        // Empty texts are skipped; every line gets the same indent because the recursion passes it
        // on unchanged.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
