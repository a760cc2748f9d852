/*
 * Swaps the host's chat-bubble background routine for left-to-right gradient drawables built from
 * user preferences, but only when the start_diy_bubble preference is on. The constructor reads
 * each side's two colors and four corner radii once, turning radii from dp into pixels, so an
 * existing instance never sees later preference edits. It calls getContext, so an Application must
 * already exist when it is built. On each hooked call the replacement checks group membership
 * through AccountHelper, then either runs the host's original method or builds a fresh drawable,
 * sets it as the view's background and returns it.
 */
package me.renberia.colorqq.bubble;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.AccountHelper;
import me.renberia.colorqq.ninepatch.DensityUtil;
import me.renberia.colorqq.ninepatch.HookTargets;
import me.renberia.colorqq.ninepatch.PrefConfig;

public class BubbleHook extends ReflectBase {

    private ClassLoader classLoader;
    private Context context;
    private PrefConfig config;

    /**
     * Own-message settings, with radii already in pixels; defaults are opaque white and 10 dp,
     * except the upper-right corner at 4 dp.
     */
    private int mineStartColor;
    private int mineEndColor;
    private int mineLeftUpRadius;
    private int mineRightUpRadius;
    private int mineLeftDownRadius;
    private int mineRightDownRadius;

    /**
     * Settings for others' messages; the defaults mirror the own-message ones, with the small 4 dp
     * corner at the upper left instead.
     */
    private int friendStartColor;
    private int friendEndColor;
    private int friendLeftUpRadius;
    private int friendRightUpRadius;
    private int friendLeftDownRadius;
    private int friendRightDownRadius;

    public BubbleHook(ClassLoader classLoader) {
        this.classLoader = classLoader;
        context = getContext();
        config = new PrefConfig();

        // Equal start and end colors give a flat fill, so the default bubble is plain white.
        mineStartColor = config.getInt("mine_bubble_startColor", Color.parseColor("#ffffff"));
        mineEndColor = config.getInt("mine_bubble_endColor", Color.parseColor("#ffffff"));
        mineLeftUpRadius = DensityUtil.dp(context, config.getInt("mine_bubble_leftUp", 10));
        mineRightUpRadius = DensityUtil.dp(context, config.getInt("mine_bubble_rightUp", 4));
        mineLeftDownRadius = DensityUtil.dp(context, config.getInt("mine_bubble_leftDown", 10));
        mineRightDownRadius = DensityUtil.dp(context, config.getInt("mine_bubble_rightDown", 10));

        friendStartColor = config.getInt("friend_bubble_startColor", Color.parseColor("#ffffff"));
        friendEndColor = config.getInt("friend_bubble_endColor", Color.parseColor("#ffffff"));
        friendLeftUpRadius = DensityUtil.dp(context, config.getInt("friend_bubble_leftUp", 4));
        friendRightUpRadius = DensityUtil.dp(context, config.getInt("friend_bubble_rightUp", 10));
        friendLeftDownRadius = DensityUtil.dp(context, config.getInt("friend_bubble_leftDown", 10));
        friendRightDownRadius = DensityUtil.dp(context, config.getInt("friend_bubble_rightDown", 10));
    }

    /**
     * Builds a new drawable on every call, so bubbles never share state across calls.
     */
    private Drawable mineBubbleDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setColors(new int[]{mineStartColor, mineEndColor});
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, which is why leftDown comes last.
        gradientDrawable.setCornerRadii(new float[]{mineLeftUpRadius, mineLeftUpRadius, mineRightUpRadius, mineRightUpRadius, mineRightDownRadius, mineRightDownRadius, mineLeftDownRadius, mineLeftDownRadius});
        // With a null mask, the ripple is clipped to its content layer, the same rounded gradient,
        // so the press highlight keeps the bubble's shape.
        RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#66AEB0B2")), gradientDrawable, null);
        int inset = DensityUtil.dp(getContext(), 8.0F);
        // Insetting both the ripple's content and the outer first layer by the same 8 dp keeps the
        // gradient and the highlight aligned inside the view's bounds.
        rippleDrawable.setLayerInset(0, inset, inset, inset, inset);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, rippleDrawable});
        layerDrawable.setLayerInset(0, inset, inset, inset, inset);
        return layerDrawable;
    }

    /**
     * Same construction as mineBubbleDrawable; only the colors and radii come from the friend
     * fields.
     */
    private Drawable friendBubbleDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(new int[]{friendStartColor, friendEndColor});
        gradientDrawable.setCornerRadii(new float[]{friendLeftUpRadius, friendLeftUpRadius, friendRightUpRadius, friendRightUpRadius, friendRightDownRadius, friendRightDownRadius, friendLeftDownRadius, friendLeftDownRadius});
        RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#66AEB0B2")), gradientDrawable, null);
        int inset = DensityUtil.dp(getContext(), 8.0F);
        rippleDrawable.setLayerInset(0, inset, inset, inset, inset);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, rippleDrawable});
        layerDrawable.setLayerInset(0, inset, inset, inset, inset);
        return layerDrawable;
    }

    /**
     * When the preference is off, no hook is installed and the host draws bubbles unchanged.
     */
    public void hookBubbles() {
        if (config.getBoolean("start_diy_bubble")) {
            // The hooked "a" takes the bubble parameter class, three booleans, a View, a String
            // and an int, so args[1] is the first boolean and args[4] is the View.
            XposedHelpers.findAndHookMethod(HookTargets.bubbleHostClass, classLoader, "a", HookTargets.bubbleParamClass, boolean.class, boolean.class, boolean.class, View.class, String.class, int.class, new XC_MethodReplacement() {
                @Override
                protected Object replaceHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {
                    Class troopUtilClz = XposedHelpers.findClass(HookTargets.troopUtilClass, classLoader);
                    // Runs on every bubble draw, with the current account and
                    // AccountHelper.troopId as arguments.
                    boolean isTroopMember = (boolean) XposedHelpers.callStaticMethod(troopUtilClz, "isTroopMember", new Object[]{AccountHelper.getUin(), AccountHelper.troopId});

                    if (!isTroopMember) {
                        // Outside the group the original method runs with the untouched arguments,
                        // and its own result is returned.
                        return XposedBridge.invokeOriginalMethod(param.method, param.thisObject, param.args);
                    } else {
                        boolean isMine = (boolean) param.args[1];
                        View view = (View) param.args[4];

                        Drawable drawable;
                        if (isMine) {
                            drawable = mineBubbleDrawable();
                        } else {
                            drawable = friendBubbleDrawable();
                        }
                        view.setBackground(drawable);
                        // The new drawable becomes the hooked method's return value in place of
                        // whatever the original would produce.
                        return drawable;
                    }
                }
            });
        }

    }
}
