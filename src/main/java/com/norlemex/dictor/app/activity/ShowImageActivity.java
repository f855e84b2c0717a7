/*
 * Shows one image full screen in a zoomable view. The url extra from the launching intent is the
 * key for reading a bitmap from the FinalBitmap cache, and the close button finishes the screen.
 */
package com.norlemex.dictor.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalBitmap;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.view.ZoomImageView;

public class ShowImageActivity extends FinalActivity {
	@ViewInject(id = R.id.imageView)
	ZoomImageView imageView;

	@ViewInject(id = R.id.close_btn, click = "onClick")
	Button close_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image);
		String url = getIntent().getStringExtra("url");
		FinalBitmap finalBitMap = FinalBitmap.create(ShowImageActivity.this);
		finalBitMap.configDiskCachePath(url);
		Bitmap bitmap = finalBitMap.getBitmapFromCache(url);
		imageView.setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		}
	}
}
