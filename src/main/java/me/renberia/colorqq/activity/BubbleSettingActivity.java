/*
 * Previews chat bubbles: two sample TextViews get backgrounds built from gradient colors and
 * corner radii stored in the me.renberia.colorqq shared preferences, and their text colors come
 * from the launching intent. refreshBubbles rebuilds both backgrounds from scratch each time it
 * runs, and BubbleSettingPrefListener is registered with the preferences only between onResume and
 * onPause.
 */
package me.renberia.colorqq.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.DensityUtil;

public class BubbleSettingActivity extends BaseActivity {

    private SharedPreferences prefs;
    private TextView friendText;

    private TextView mineText;

    private BubbleSettingPrefListener bubbleListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bubbleListener = new BubbleSettingPrefListener(this);
        setContentView(R.layout.activity_bubble_setting);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.msgList);
        // The preview relies on the child order in msgList: index 0 is the friend bubble and index
        // 1 is the user's own.
        friendText = (TextView) layout.getChildAt(0);
        mineText = (TextView) layout.getChildAt(1);


        Intent intent = getIntent();
        if (intent != null){
            // A color missing from the intent falls back to black.
            friendText.setTextColor(intent.getIntExtra("friend_text_color",Color.BLACK));
            mineText.setTextColor(intent.getIntExtra("mine_text_color",Color.BLACK));
        }


        // Has to be assigned before refreshBubbles runs, because refreshBubbles reads every value
        // from this field.
        prefs = getSharedPreferences("me.renberia.colorqq", MODE_PRIVATE);
        refreshBubbles();
    }

    @Override
    protected void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(bubbleListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs.registerOnSharedPreferenceChangeListener(bubbleListener);
    }

    /**
     * Reads every value again on each call, so the preview follows the stored settings. The
     * defaults give solid white bubbles with one smaller corner, 4 against 10 for the other three:
     * top-right on the user's bubble and top-left on the friend's.
     */
    public void refreshBubbles() {
        int myStartColor = prefs.getInt("mine_bubble_startColor", Color.parseColor("#ffffff"));
        int myEndColor = prefs.getInt("mine_bubble_endColor", Color.parseColor("#ffffff"));

        int myLeftTop = DensityUtil.dp(this, prefs.getInt("mine_bubble_leftUp", 10));

        int myRightTop = DensityUtil.dp(this, prefs.getInt("mine_bubble_rightUp", 4));
        int myLeftButtom = DensityUtil.dp(this, prefs.getInt("mine_bubble_leftDown", 10));
        int myRightBottom = DensityUtil.dp(this, prefs.getInt("mine_bubble_rightDown", 10));

        int friendStartColor = prefs.getInt("friend_bubble_startColor", Color.parseColor("#ffffff"));
        int friendEndColor = prefs.getInt("friend_bubble_endColor", Color.parseColor("#ffffff"));
        int friendLeftTop = DensityUtil.dp(this, prefs.getInt("friend_bubble_leftUp", 4));
        int friendRightTop = DensityUtil.dp(this, prefs.getInt("friend_bubble_rightUp", 10));
        int friendLeftBottom = DensityUtil.dp(this, prefs.getInt("friend_bubble_leftDown", 10));
        int friendRightBottom = DensityUtil.dp(this, prefs.getInt("friend_bubble_rightDown", 10));

        // A single 7 dp margin, passed through DensityUtil.dp like the radii, insets both the
        // bubble layer and the ripple's content layer.
        int insert = DensityUtil.dp(this, 7.0F);

        GradientDrawable shape = new GradientDrawable();
        shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shape.setColors(new int[]{myStartColor, myEndColor});
        shape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // GradientDrawable takes eight values, an x and a y radius for each corner in the order
        // top-left, top-right, bottom-right, bottom-left, so bottom-right sits at 4 and 5 and
        // bottom-left at 6 and 7.
        float[] cornerRadii = new float[8];
        cornerRadii[1] = cornerRadii[0] = myLeftTop;
        cornerRadii[3] = cornerRadii[2] = myRightTop;
        cornerRadii[5] = cornerRadii[4] = myRightBottom;
        cornerRadii[7] = cornerRadii[6] = myLeftButtom;

        shape.setCornerRadii(cornerRadii);
        // With a null mask, the ripple is clipped to its content, which is the same gradient
        // shape; the color's alpha of 0x66, about 40 percent, lets the gradient show through the
        // pressed highlight.
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#66f6f0f0")), shape, null);
        ripple.setLayerInset(0, insert, insert, insert, insert);
        // The layer list draws the plain shape first and the ripple on top.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shape, ripple});
        layerDrawable.setLayerInset(0, insert, insert, insert, insert);

        mineText.setBackground(layerDrawable);

        // Built the same way as the user's bubble, from the friend_ preference keys.
        GradientDrawable friendShape = new GradientDrawable();
        friendShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        friendShape.setColors(new int[]{friendStartColor, friendEndColor});
        friendShape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        float[] friendCornerRadii = new float[8];
        friendCornerRadii[1] = friendCornerRadii[0] = friendLeftTop;
        friendCornerRadii[3] = friendCornerRadii[2] = friendRightTop;
        friendCornerRadii[5] = friendCornerRadii[4] = friendRightBottom;
        friendCornerRadii[7] = friendCornerRadii[6] = friendLeftBottom;
        friendShape.setCornerRadii(friendCornerRadii);
        RippleDrawable friendRipple = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#66f6f0f0")), friendShape, null);
        friendRipple.setLayerInset(0, insert, insert, insert, insert);
        LayerDrawable friendLayerDrawable = new LayerDrawable(new Drawable[]{friendShape, friendRipple});
        friendLayerDrawable.setLayerInset(0, insert, insert, insert, insert);

        friendText.setBackground(friendLayerDrawable);
    }



}
