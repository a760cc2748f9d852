/*
 * Lets the user pick a file by browsing directories below the external storage root. Tapping a
 * directory descends into it, back climbs to the parent until the root is reached, and confirming
 * a file returns its path as the path extra with RESULT_OK. currentPath is the shared state that
 * each step updates before browseTo renders it. scrollPositions keeps the first visible row of
 * each directory the user descended from.
 */
package me.renberia.colorqq.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.renberia.colorqq.R;
import me.renberia.colorqq.adapter.FileListAdapter;

public class FileSelectActivity extends BaseActivity {
    private String filter = "";

    private ListView fileList;
    private TextView emptyView;
    private FileListAdapter fileAdapter;
    private String currentPath = Environment.getExternalStorageDirectory().getPath();
    private TextView pathText;

    private Map<String, Integer> scrollPositions = new HashMap<>();

    @Override
    public void onBackPressed() {
        // At the starting root, back falls through to the normal handling and closes the picker.
        if (!currentPath.equals(Environment.getExternalStorageDirectory().getPath())) {
            if (scrollPositions.get(currentPath) != null) scrollPositions.remove(currentPath);
            File file = new File(currentPath);
            currentPath = file.getParent();
            browseTo(currentPath);
            // The parent's position was stored when the child was entered from the list, so the
            // list returns to the row the user left.
            fileList.setSelection(scrollPositions.get(currentPath));
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        if (getIntent() != null) {
            // If the extra is absent, getStringExtra returns null, which replaces the empty
            // default.
            filter = getIntent().getStringExtra("filter");
        }
        fileList = (ListView) findViewById(R.id.fileList);
        pathText = (TextView) findViewById(R.id.pathText);
        emptyView = (TextView) findViewById(R.id.emptyView);
        fileAdapter = new FileListAdapter(currentPath, this, filter);
        fileList.setAdapter(fileAdapter);
        pathText.setText(currentPath);
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The directory flag and the name come from tags on the tapped row view; the
                // position argument is not used.
                final boolean isDir = (boolean) view.getTag(R.id.tag_is_dir);
                final String name = (String) view.getTag(R.id.tag_name);
                if (isDir) {
                    // Saved before currentPath changes, because the key must be the directory
                    // being left.
                    scrollPositions.put(currentPath, fileList.getFirstVisiblePosition());
                    File file = new File(currentPath, name);
                    currentPath = file.getPath();
                    browseTo(currentPath);
                } else
                    new AlertDialog.Builder(FileSelectActivity.this).setTitle("选择").setMessage(new File(currentPath, name).getPath())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("path", new File(currentPath, name).getPath());
                            setResult(Activity.RESULT_OK, intent);
                            finish();

                        }
                    }).setNegativeButton("取消", null).create().show();

            }
        });
    }

    public void browseTo(String dir) {
        fileAdapter.setDirectory(dir);
        // Shows currentPath rather than dir, so callers must set currentPath before calling.
        pathText.setText(currentPath);
        // When the adapter reports no entries, the list is hidden and the empty message is shown
        // instead.
        if (fileAdapter.getCount() == 0) {
            fileList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            fileList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

}
