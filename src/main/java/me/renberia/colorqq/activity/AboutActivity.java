/*
 * Shows the about screen: each arrow item opens an external link through an intent or shows a
 * dialog with fixed text, and the version row shows a literal label. Links with custom schemes
 * open only if an installed app handles that scheme. Every handler is set once in onCreate after
 * the layout is inflated, so each findViewById id must match an item in activity_about.
 */
package me.renberia.colorqq.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import me.renberia.colorqq.R;
import me.renberia.colorqq.widget.SimpleArrowIntem;
import me.renberia.colorqq.widget.SimpleTextItem;

public class AboutActivity extends BaseActivity {
    @Override
    public void back(View view) {

        onBackPressed();
        startActivity(new Intent(this, TestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ((SimpleArrowIntem) findViewById(R.id.si_group)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqapi://card/show_pslcard?src_type=internal&card_type=person&version=1&uin=123456789&source=qrcode"));
                // Asks for the target activity to be started as a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        ((SimpleArrowIntem) findViewById(R.id.si_qq)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The group page address is URL-encoded into the url query parameter of the
                // custom-scheme URI; the other group items below follow the same pattern.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=" + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DEXAMPLE_GROUP_KEY_1"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        ((SimpleArrowIntem) findViewById(R.id.si_tg_group)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DEXAMPLE_GROUP_KEY_2"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        ((SimpleArrowIntem) findViewById(R.id.si_telegram)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other items, this uses ACTION_VIEW with an https URI, so any browser
                // or app registered for that host can open it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://t.me/joinchat/EXAMPLE_INVITE")));
            }
        });
        ((SimpleArrowIntem) findViewById(R.id.si_author)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DEXAMPLE_GROUP_KEY_3"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        ((SimpleArrowIntem) findViewById(R.id.si_thank)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button has a null listener, so tapping it only dismisses the
                // dialog.
                new AlertDialog.Builder(AboutActivity.this)
                        .setTitle("感谢").setMessage("感谢开源项目mdwechat，让我在写这个模块的时候省了很多精力\n\u87f9\u87f9\u0669('\u03c9')\u0648").setPositiveButton("确定", null).create().show();
            }
        });
        ((SimpleArrowIntem) findViewById(R.id.si_supported_version)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AboutActivity.this)
                        .setTitle("适配版本").setMessage("国内版QQ7.8.5至8.1.0").setPositiveButton("我知道啦", null).create().show();
            }
        });
        ((SimpleArrowIntem) findViewById(R.id.si_opensrouce_license)).setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The license page is loaded from the app's bundled assets into a WebView that
                // fills the whole dialog; the dialog has no buttons and is closed by cancelling
                // it.
                WebView webView = new WebView(AboutActivity.this);
                webView.loadUrl("file:///android_asset/license.html");
                new AlertDialog.Builder(AboutActivity.this)
                        .setTitle("开放源代码许可").setView(webView).create().show();
            }
        });

        ((SimpleTextItem) findViewById(R.id.si_version_name)).setRightText("1.4.1（正式版）");
    }
}
