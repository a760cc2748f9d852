/*
 * Panel with a top-rounded white background that shows the nickname, signature and avatar from
 * AccountHelper and routes taps on its avatar, card, QR code and two rows of buttons to host
 * screens. While the panel is attached to a window, a self-rescheduling runnable on the shared
 * handler refreshes those three views; detaching cancels it. The panel itself is the one click
 * listener for every tappable child and dispatches on the view id. Each case either starts an
 * activity class loaded by name or reflectively calls a static helper method with a parameter map.
 */
package me.renberia.colorqq.music.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.robv.android.xposed.XposedHelpers;

import java.util.HashMap;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.AccountHelper;
import me.renberia.colorqq.ninepatch.DensityUtil;
import me.renberia.colorqq.ninepatch.HookTargets;

public class ProfileShortcutPanel extends LinearLayout implements View.OnClickListener {

    private TextView nicknameView, subtitleView;
    private ImageView avatarView;
    private LinearLayout cardContainer;
    private ImageView qrCodeView;

    /**
     * Created without a looper argument, so it posts to the constructing thread's looper; the view
     * updates in the runnable need that to be the UI thread.
     */
    private Handler handler = new Handler();
    // Refreshes nickname, signature and avatar every 8 seconds while attached
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            nicknameView.setText(AccountHelper.getNickname());
            subtitleView.setText(AccountHelper.getSignature());
            avatarView.setBackground(AccountHelper.loadAvatar(AccountHelper.getUin()));
            // Rescheduling itself is what keeps the loop going; onDetachedFromWindow removes the
            // pending post, which stops it.
            handler.postDelayed(this, 8000);
        }
    };

    public ProfileShortcutPanel(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.profile_shortcut_panel, this);
        GradientDrawable backgroundDrawable = new GradientDrawable();

        backgroundDrawable.setColor(Color.WHITE);
        // Eight values form four x/y radius pairs in order top-left, top-right, bottom-right,
        // bottom-left, so only the top two corners are rounded by 10 dp.
        backgroundDrawable.setCornerRadii(new float[]{
                DensityUtil.dp(getContext(), 10), DensityUtil.dp(getContext(), 10),
                DensityUtil.dp(getContext(), 10), DensityUtil.dp(getContext(), 10),
                0, 0, 0, 0
        });

        root.setBackground(backgroundDrawable);

        avatarView = (ImageView) root.findViewById(R.id.profile_panel_avatar);
        avatarView.setOnClickListener(this);
        cardContainer = (LinearLayout) root.findViewById(R.id.profile_panel_card);
        cardContainer.setOnClickListener(this);
        nicknameView = (TextView) root.findViewById(R.id.profile_panel_nickname);
        subtitleView = (TextView) root.findViewById(R.id.profile_panel_subtitle);
        qrCodeView = (ImageView) root.findViewById(R.id.profile_panel_qr_code);
        qrCodeView.setOnClickListener(this);

        // Every child of both rows gets this listener; a child whose id has no case in onClick
        // falls to default and does nothing.
        LinearLayout viewRows = (LinearLayout) root.findViewById(R.id.profile_panel_row_1);
        for (int i = 0; i < viewRows.getChildCount(); ++ i) {
            viewRows.getChildAt(i).setOnClickListener(this);
        }

        viewRows = (LinearLayout) root.findViewById(R.id.profile_panel_row_2);
        for (int i = 0; i < viewRows.getChildCount(); ++ i) {
            viewRows.getChildAt(i).setOnClickListener(this);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting rather than running directly fills the views on the next loop pass and starts
        // the 8-second cycle.
        handler.post(refreshRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this removal the runnable would keep reposting and holding the panel after it
        // leaves the window.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Built fresh per click; only the function-helper cases use it, each adding its own fid
        // beside newtask set to false.
        HashMap<String, Object> params = new HashMap<>();
        params.put("newtask", false);
        // Loaded on every click, even for cases that start an activity directly.
        Class<?> funcHelper = AccountHelper.loadClass(HookTargets.FUNCTION_HELPER);

        switch (v.getId()) {
            // Card and avatar open the same profile activity, addressed by a URI carrying the uin
            // from AccountHelper.
            case R.id.profile_panel_card:
            case R.id.profile_panel_avatar:
                intent = new Intent(AccountHelper.getCurrentActivity(), AccountHelper.loadClass(HookTargets.PROFILE_CARD_ACTIVITY));
                intent.setData(Uri.parse("mqqapi://card/show_pslcard?src_type=internal&source=sharecard&version=1&uin=" + AccountHelper.getUin()));
                AccountHelper.getCurrentActivity().startActivity(intent);
                break;
            case R.id.profile_panel_qr_code:
                intent = new Intent(AccountHelper.getCurrentActivity(), AccountHelper.loadClass(HookTargets.QR_CODE_ACTIVITY));
                String uin = AccountHelper.getUin();
                // The QR activity reads its title, the uin and two integer flags from these
                // extras.
                intent.putExtra("title", "我的二维码");
                intent.putExtra("uin", uin);
                intent.putExtra("type", 1);
                intent.putExtra("reportFlag", 1);
                AccountHelper.getCurrentActivity().startActivity(intent);
                break;
            case R.id.profile_panel_reserve_1:
                intent = new Intent(AccountHelper.getCurrentActivity(), AccountHelper.loadClass(HookTargets.WEB_ACTIVITY));
                intent.putExtra("url", "https://Club.vip.qq.com");
                intent.putExtra("portraitOnly", true);
                intent.putExtra("hide_operation_bar", true);
                intent.putExtra("hide_more_button", true);
                AccountHelper.getCurrentActivity().startActivity(intent);
                break;
            case R.id.profile_panel_reserve_2:
                intent = new Intent(AccountHelper.getCurrentActivity(), AccountHelper.loadClass(HookTargets.WEB_ACTIVITY));
                intent.putExtra("url", "https://ti.qq.com/signin/public/index.html");
                intent.putExtra("portraitOnly", true);
                // Unlike the first web case, this one also passes the uin.
                intent.putExtra("uin", AccountHelper.getUin());
                intent.putExtra("hide_operation_bar", true);
                intent.putExtra("hide_more_button", true);
                AccountHelper.getCurrentActivity().startActivity(intent);
                break;
            // The five cases from here differ only in the fid value; each hands the current
            // activity and the map to gotoFunctionActivity through Xposed reflection.
            case R.id.profile_panel_file:
                params.put("fid", 2);
                XposedHelpers.callStaticMethod(funcHelper, "gotoFunctionActivity", AccountHelper.getCurrentActivity(), params);
                break;
            case R.id.profile_panel_group_file:
                params.put("fid", 6);
                XposedHelpers.callStaticMethod(funcHelper, "gotoFunctionActivity", AccountHelper.getCurrentActivity(), params);
                break;
            case R.id.profile_panel_favorite:
                params.put("fid", 9);
                XposedHelpers.callStaticMethod(funcHelper, "gotoFunctionActivity", AccountHelper.getCurrentActivity(), params);
                break;
            case R.id.profile_panel_wallet:
                params.put("fid", 5);
                XposedHelpers.callStaticMethod(funcHelper, "gotoFunctionActivity", AccountHelper.getCurrentActivity(), params);
                break;
            case R.id.profile_panel_picture:
                params.put("fid", 4);
                XposedHelpers.callStaticMethod(funcHelper, "gotoFunctionActivity", AccountHelper.getCurrentActivity(), params);
                break;
            case R.id.profile_panel_setting:
                // Settings opens its activity with no extras.
                intent = new Intent(AccountHelper.getCurrentActivity(), AccountHelper.loadClass(HookTargets.FEATURE_ACTIVITY));
                AccountHelper.getCurrentActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

}
