/*
 * Displays one image: a remote image whose address arrives in the "url" extra, or, when that extra
 * is missing or empty, the bitmap held in ReturnActivity.mTakeBitmap. Only the remote case shows
 * the download button, which asks for confirmation before FileUploadUtils.downImgFile saves the
 * image.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.gxdj.R;
import com.galdaro.gxdj.utils.FileUploadUtils;
import com.galdaro.gxdj.utils.L;
import com.lidroid.xutils.BitmapUtils;

public class ImageViewAct extends Activity{

	private ImageView mIv;
	private String mImgUrl;
	private Button mDownImg;
	private TextView mBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image);
		mBack = (TextView) findViewById(R.id.id_Back);
		mIv = (ImageView) findViewById(R.id.id_ImageView);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mDownImg = (Button) findViewById(R.id.id_DownImg);
		mImgUrl = getIntent().getStringExtra("url");
		L.d("打开图片的地址: " + mImgUrl);
		// With no address there is nothing to download, so the button is hidden and the shared
		// bitmap is shown.
		if(TextUtils.isEmpty(mImgUrl))
		{
			mIv.setImageBitmap(ReturnActivity.mTakeBitmap);
			mDownImg.setVisibility(View.GONE);
		}
		else{
			mDownImg.setVisibility(View.VISIBLE);
			BitmapUtils utils = new BitmapUtils(this);
			// BitmapUtils loads the address and sets it on mIv.
			utils.display(mIv, mImgUrl);
		}
		
		
		mDownImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				AlertDialog.Builder b = new AlertDialog.Builder(ImageViewAct.this);
				b.setTitle("是否开始下载图片").setMessage("点击确认开始下载图片,下载地址为主路径下文件夹目录 \"GXDJ\"");
				// The negative button, labelled as confirm, starts the download. The positive
				// button, labelled as cancel, has a null listener and only closes the dialog.
				b.setNegativeButton("确认", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i) 
					{
						FileUploadUtils.downImgFile(ImageViewAct.this, mImgUrl);
						Toast.makeText(ImageViewAct.this, "开始下载图片", Toast.LENGTH_SHORT).show();
					}
				});
				b.setPositiveButton("取消",  null);
				b.show();
			}
		});
	}
	
}
