/*
 * Picks one image from the gallery, copies it to the path given in the "filePath" intent extra,
 * then closes. Every TakePhoto call goes through a proxy that first asks invoke() about
 * permissions. A WAIT answer parks the call in pendingParam until onRequestPermissionsResult hands
 * it back to PermissionManager to resume. Gallery results come back through onActivityResult to
 * TakePhoto, which reports success, failure or cancel, and each of these ends the activity.
 */
package me.renberia.colorqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import me.renberia.colorqq.ninepatch.PathUtils;

public class PicSelectActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener{

	private String filePath;
	
	private TakePhoto takePhoto;

	/**
	 * Holds the call deferred while permission is requested; it is set only on a WAIT answer and
	 * read when permission results arrive.
	 */
	private InvokeParam pendingParam;
	
	@Override
	public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
		PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
		if(PermissionManager.TPermissionType.WAIT.equals(type)){
			pendingParam = invokeParam;
		}
		return type;
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Forwarding first lets TakePhoto turn the gallery result into a takeSuccess, takeFail or
		// takeCancel call, each of which finishes the activity.
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TakePhoto restores its own state from the bundle before the base class runs; the gallery
		// is opened right after the extra is read, so filePath is set before any result can
		// arrive.
		getTakePhoto().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		filePath = getIntent().getStringExtra("filePath");
		getTakePhoto().onPickFromGallery();	
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		  PermissionManager.handlePermissionsResult(this, type, pendingParam, this);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		getTakePhoto().onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}



	@Override
	public void takeCancel() {
		finish();
	}

	@Override
	public void takeFail(TResult result, String msg) {
		Toast.makeText(this, "图片选择失败：" + msg, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void takeSuccess(TResult result) {
		// A null or missing filePath is passed on unchanged. A failed copy is told, then the
		// activity closes as on any other failure.
		if(PathUtils.copyFile(result.getImage().getOriginalPath(), filePath)){
			finish();
		}
		else{
			Toast.makeText(this, "图片复制失败", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	public TakePhoto getTakePhoto(){
		// Created lazily, so the lifecycle forwards in onCreate, onSaveInstanceState and
		// onActivityResult all share one proxied instance whichever runs first.
		if(takePhoto == null){
			takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
		}
        return takePhoto;
    }
}
