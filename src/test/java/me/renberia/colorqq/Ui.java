package me.renberia.colorqq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the screen tests do as a person would: tap items, answer dialogs, read texts. */
public final class Ui {

    private Ui() {
    }

    public static void idle() {
        // Robolectric queues main-looper work such as posted clicks and dialog shows; idling runs
        // it all so the next assertion sees the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button of a Simple*Item. */
    public static void tap(View item) {
        item.findViewById(R.id.item_button).performClick();
        // A click can post follow-up work, such as showing a dialog, so the looper is drained
        // before returning.
        idle();
    }

    public static AlertDialog dialog() {
        // This cast fails if the latest dialog is a platform AlertDialog rather than the support
        // one; press(Dialog, int) accepts both kinds.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the latest list dialog. */
    public static void choose(int which) {
        dialog().getListView().performItemClick(null, which, which);
        idle();
    }

    public static void press(Dialog dialog, int button) {
        // The support and platform AlertDialog share no type that has getButton, so each gets its
        // own cast. Any other Dialog fails the second cast.
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(button).performClick();
        else
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first and pre-order: the root comes before its children, and children come in
        // index order. Callers pick results by index (get(0), get(3)), so changing this order
        // changes which view they get.
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Every text in the view tree, joined by '|'. */
    public static String texts(View root) {
        StringBuilder text = new StringBuilder();
        for (TextView view : all(root, TextView.class))
            text.append(view.getText()).append('|');
        return text.toString();
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** Draws the view as the screen shows it and writes it as a PNG (needs native graphics). */
    public static void savePicture(View root, String path) throws IOException {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        FileOutputStream out = new FileOutputStream(path);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("picture: " + path);
    }
}
