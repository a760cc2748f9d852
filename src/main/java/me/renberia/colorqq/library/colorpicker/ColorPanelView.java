/*
 * A round colour swatch. It draws a circle in the border colour, then a circle one dp smaller in
 * radius in the swatch colour on top, which leaves a ring. Each setter invalidates the view, so a
 * change is redrawn on the next frame. handleLongClick only shows a toast; the view does not call
 * it itself.
 */
package me.renberia.colorqq.library.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

/** A round swatch of one colour with a border. */
public class ColorPanelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;
    private int borderColor = 0xff6e6e6e;

    public ColorPanelView(Context context) {
        super(context);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    /** Shows the colour's value. */
    public void handleLongClick() {
        // %08X prints all eight hex digits, alpha included, so 0xFF2196F3 shows as "#FF2196F3".
        Toast.makeText(getContext(), String.format("#%08X", color), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side, so the circle fits inside a view that is not
        // square.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // density is pixels per dp, so the ring is 1 dp wide: 3 px on a screen of density 3.0.
        float border = getResources().getDisplayMetrics().density;
        paint.setColor(borderColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border, paint);
    }
}
