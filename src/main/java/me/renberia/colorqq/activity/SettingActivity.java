/*
 * Main settings screen: three preference fragments in a ViewPager bound to a TabLayout, with a
 * toolbar title that follows the selected page. On creation it builds the pager, prepares a
 * main-thread Handler, then checks whether the resource folder on external storage must be
 * unpacked or reset. The menu can end the process or restart QQ; the restart runs a root shell
 * command on a worker thread and sends its error output back through that Handler as a dialog.
 */
package me.renberia.colorqq.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import me.renberia.colorqq.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.renberia.colorqq.colorpref.AppearanceSettingFragment;
import me.renberia.colorqq.colorpref.MiscSettingFragment;
import me.renberia.colorqq.colorpref.WidgetSettingFragment;
import me.renberia.colorqq.adapter.MainPagerAdapter;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.app.AppHolder;

public class SettingActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private TabLayout tabLayout;
	private TextView titleView;
	private Toolbar toolbar;
	/**
	 * Page names in the same order as the fragments added in onCreate; onPageSelected indexes this
	 * array by pager position, so both must keep the same length and order.
	 */
	private String[] titles = { "模块", "主题", "控件" };
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Time of the last back press that showed the exit hint; it is zero until then, so the first
	 * press always shows the hint.
	 */
	private long lastBackPressTime;

	// 检测资源
	private void checkResources() {
		// Compares version strings lexicographically: with "1.3.9" stored the result is positive,
		// so "1.4.1" is saved and the update dialog shows once; with "1.4.1" stored it is zero and
		// nothing happens.
		if ("1.4.1".compareTo(PrefConfig.getString(this, "app_verson")) > 0) {
			PrefConfig.putString(this, "app_verson", "1.4.1");
			// 显示更新通知
			showUpdateDialog();
		}
		// The request is asynchronous, so the dialogs below may show before the answer arrives.
		if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 1);
		}
		final File resDir = new File(Environment.getExternalStorageDirectory().getPath() + "/QQColor");
		AlertDialog.Builder builder;
		// res目录不存在的情况
		if (!resDir.exists()) {
			// Missing folder: the dialog can be dismissed, and only the positive button creates
			// the folder, unpacks the bundled archive and marks the resources as released.
			builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("未检测到资源文件，是否立即解压").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					resDir.mkdirs();
					SettingActivity.releaseResources(SettingActivity.this);
					// 标记为已解压
					PrefConfig.putBoolean(SettingActivity.this, "isReleaseNewRes", true);
				}
			}).setNegativeButton("取消", null);
		}
		// 未解压资源的情况
		else if (!getSharedPreferences("me.renberia.colorqq", MODE_PRIVATE).getBoolean("isReleaseNewRes", false)) {
			// Folder present but not marked as released: the dialog cannot be cancelled, and
			// confirming wipes and re-extracts the folder before setting the flag, so later
			// launches reach the return below.
			builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("即将重置资源文件，请注意备份数据，点击确定以开始解压。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SettingActivity.prepareResources(SettingActivity.this);
					// 标记为已解压
					PrefConfig.putBoolean(SettingActivity.this, "isReleaseNewRes", true);
				}
			}).setCancelable(false);
		} else {
			return;
		}
		builder.create().show();
	}

	private void showUpdateDialog() {
		new AlertDialog.Builder(this).setTitle("更新内容").setMessage("● 适配QQ8.1.5\n").setPositiveButton("我知道啦", null).create().show();
	}

	// 返回键逻辑
	private void handleBackPress() {
		// With the last hint at 10000 ms, a press at 11500 ms is 1500 ms later, not over 2000, and
		// exits; a press at 12500 ms only shows the hint again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			AppHolder.getInstance().clear();
			System.exit(0);
		}
	}

	/**
	 * Unpacks res.zip from the app assets and resets the main theme color to opaque 0x009688; used
	 * both for a first unpack and by prepareResources for a reset.
	 */
	public static void releaseResources(Context context) {
		PathUtils.extractAsset(context, "res.zip");
		PrefConfig.putInt(context, "theme_main_color", Color.parseColor("#ff009688"));
	}
	
	/**
	 * 以root身份执行命令，返回错误输出
	 */
	private String runRootCommand(String command) {
		// Returns the trimmed error output of the command, so an empty string means the shell
		// wrote nothing to stderr; on an IOException the exception message is returned instead.
		Process process = null;
		DataOutputStream os = null;
		String respout = null;
		try {
			// The command is followed by exit on stdin, so the shell ends after one command and
			// the blocking stderr read below reaches end of stream; that blocking is why
			// forceStopQQ calls this off the main thread.
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			os.flush();
			os.writeBytes("exit\n");
			os.flush();
			// 读取命令的错误输出
			BufferedReader r = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			char[] buf = new char[4096];
			StringBuilder errmsg = new StringBuilder();
			int read = -1;
			while ((read = r.read(buf)) > 0) {
				errmsg.append(buf, 0, read);
			}
			r.close();
			respout = errmsg.toString().trim();
		} catch (IOException e) {
			e.printStackTrace();
			respout = e.getMessage();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return respout;
	}

	// 强制解压资源文件
	public static void prepareResources(Context context) {
		// 删除目录
		File resDir = new File(Environment.getExternalStorageDirectory().getPath() + "/QQColor");
		if (resDir.exists()) {
			// The folder is recreated only when deletion reports success, while extraction runs
			// either way; when the folder does not exist at all, nothing is deleted or extracted.
			if (PathUtils.deleteFolder(resDir.getPath())) {
				resDir.mkdirs();
			}
			// 重新解压压缩包
			releaseResources(context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PathUtils.applyTheme(this);
		setContentView(R.layout.activity_setting);
		titleView = (TextView) findViewById(R.id.title);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		tabLayout.addTab(tabLayout.newTab().setText(titles[0]));
		tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
		tabLayout.addTab(tabLayout.newTab().setText(titles[2]));
		// 背景色
		tabLayout.setBackground(new ColorDrawable(Color.WHITE));
		// 设置页面
		fragments.add(new MiscSettingFragment());
		fragments.add(new AppearanceSettingFragment());
		fragments.add(new WidgetSettingFragment());
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), titles);
		pagerAdapter.setFragments(fragments);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(this);
		// 缓存全部页面
		pager.setOffscreenPageLimit(2);
		// Binds tabs and pager so taps and swipes stay in step; with the offscreen limit of 2 set
		// above, all three fragments stay created at once.
		tabLayout.setupWithViewPager(pager);
		// 初始化强行停止QQ用的handler
		messageHandler = new Handler() {
			// Created in onCreate on the main thread, so messages sent from forceStopQQ's worker
			// thread are handled here on the UI thread, where showing a dialog is allowed; msg.obj
			// carries the text to show.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setMessage(msg.obj.toString()).setPositiveButton("打开QQ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq"));
						} catch (Exception e) {
							Toast.makeText(SettingActivity.this, "启动QQ失败", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).create().show();
			}
		};

		checkResources();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed on ACTION_DOWN and counts toward the double-press exit.
		// Held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				handleBackPress();
			}
			// Returning true without calling super keeps the default back handling from running,
			// so only handleBackPress decides whether to leave.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_close:
			AppHolder.getInstance().clear();
			System.exit(0);
			break;
		case R.id.menu_restart:
			forceStopQQ();
			break;
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		titleView.setText(titles[position]);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private Handler messageHandler;

	public void forceStopQQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String txt = runRootCommand("am force-stop com.tencent.mobileqq");
				// Empty error output is taken as success and replaced by the confirmation text;
				// any stderr output is shown to the user as it is.
				if (txt.isEmpty()) {
					txt = "已强行停止QQ";
				}
				Message newMsg = new Message();
				newMsg.obj = txt;
				messageHandler.sendMessage(newMsg);
			}
		}).start();
	}
}
