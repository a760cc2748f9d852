package me.renberia.colorqq.library.colorpicker;

/**
 * What ColorPickerDialog reports: the colour confirmed, the dialog cancelled, and each colour tried
 * on the way. Implementers override only those they use.
 */
public interface ColorPickerCallback {

    /**
     * ColorPickerDialog always passes 0 as dialogId.
     */
    void onColorSelected(int dialogId, int color);

    default void onDialogCancelled(int dialogId) {
    }

    default void onColorChanged(int color) {
    }
}
