/*
 * Reply form for the item named by the "unid" extra: the user writes text and may attach an image
 * from the camera or the gallery. The image is cropped to 150x150 where possible and held in the
 * static mTakeBitmap. Release Base64-encodes and URL-encodes the image, requires non-empty text
 * that passes the sensitive-word check, then posts from a background thread. The "flag" extra
 * picks the endpoint and parameter layout. Both HTTP callbacks hand off to the handler, which
 * parses the JSON reply, shows the outcome and finishes on success.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.R;
import com.galdaro.gxdj.act_manager.home.PublicFragment;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.BitmapUtils;
import com.galdaro.gxdj.utils.Http;
import com.galdaro.gxdj.utils.L;
import com.galdaro.gxdj.utils.Sensitive.SensitivewordFilter;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnActivity extends Activity implements View.OnClickListener {

	private TextView mBack, mRelease;
	private EditText mReturnMsg;
	private LinearLayout mTakePic_C, mTakePic_P;
	private ImageView mReturnImg;
	private ImageView mDeleteImg;
	/**
	 * Taken from the "unid" and "flag" intent extras in onCreate and read again when the request
	 * is built and when the reply is handled.
	 */
	private String mUnid;
	private String mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_return);

		mUnid = getIntent().getStringExtra("unid");
		mFlag = getIntent().getStringExtra("flag");
		// The bitmap is static, so it is reset here to keep an image from an earlier reply screen
		// out of this one.
		mTakeBitmap = null;

		initViews();

	}

	private void initViews() {
		mBack = (TextView) findViewById(R.id.id_back);
		mRelease = (TextView) findViewById(R.id.id_Relase);
		mReturnMsg = (EditText) findViewById(R.id.id_returnMsg);
		mTakePic_C = (LinearLayout) findViewById(R.id.id_TakePic_C);
		mTakePic_P = (LinearLayout) findViewById(R.id.id_TakePic_P);
		mReturnImg = (ImageView) findViewById(R.id.id_returnImg);
		mDeleteImg = (ImageView) findViewById(R.id.id_delectImg);

		mBack.setOnClickListener(this);
		mRelease.setOnClickListener(this);
		mTakePic_C.setOnClickListener(this);
		mTakePic_P.setOnClickListener(this);
		mReturnImg.setOnClickListener(this);
		mDeleteImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_Relase:
			// Stays empty when no image is attached. The Base64 text is URL-encoded because it is
			// placed in a form body, where "+", "/" and "=" would otherwise be misread.
			String base64Img = "";
			if (mTakeBitmap != null) {
				base64Img = URLEncoder.encode(BitmapUtils.bitmapToBase64(mTakeBitmap));
			}
			String returnMsg = mReturnMsg.getText().toString();
			// An empty text blocks sending even when an image is attached.
			if (returnMsg.length() == 0) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}

			L.d("base64Img : " + base64Img + "\nReturnMsg: " + returnMsg);
			sendReturnMsg(returnMsg, base64Img);
			break;

		case R.id.id_back:
			finish();
			break;

		case R.id.id_TakePic_C:
			// 拍照
			Intent intent_c = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent_c, TakePhotoByCamera);
			break;
		case R.id.id_TakePic_P:
			// 从相册选取照片
			Intent intent_p = new Intent();
			intent_p.setType("image/*");// 设置类型为图片
			intent_p.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent_p, TakePhotoBySdcard);
			break;
		case R.id.id_returnImg:
			if (mTakeBitmap != null) {
				// Opens only when an image is attached; the bitmap is reachable there through the
				// public static field.
				startActivity(new Intent(this, ImageViewAct.class));
			}
			break;
		case R.id.id_delectImg:
			if (mTakeBitmap != null) {
				// recycle frees the pixel memory, and nulling the field means release sends no
				// image and tapping the preview does nothing.
				mTakeBitmap.recycle();
				mTakeBitmap = null;
			}
			mDeleteImg.setVisibility(View.GONE);
			mReturnImg.setImageResource(0);
			break;
		default:
			break;
		}

	}

	/**
	 * Request codes for the two pickers; the crop step uses the literal 200 in cropImg and
	 * onActivityResult.
	 */
	private final int TakePhotoByCamera = 1, TakePhotoBySdcard = 2;
	public static Bitmap mTakeBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without an intent are ignored, so the current image stays.
		if (resultCode == Activity.RESULT_OK && null != data) {
			switch (requestCode) {
			case TakePhotoByCamera:
				// 拍照结束
				Uri uri = data.getData();
				// Camera apps that return a Uri go through cropping. Otherwise the small thumbnail
				// in the "data" extra is shown as is, uncropped.
				if (uri != null) {
					cropImg(uri);
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						mTakeBitmap = (Bitmap) bundle.get("data");
						mDeleteImg.setVisibility(View.VISIBLE);
						mReturnImg.setImageBitmap(mTakeBitmap);
					} else {
						Toast.makeText(getApplicationContext(), "找不到图片", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case TakePhotoBySdcard:
				// 相册
				Uri selectedImage = data.getData();

				cropImg(selectedImage);

				break;
			// Crop result: because cropImg asks for return-data, the cropped bitmap arrives in the
			// "data" extra.
			case 200:
				// 裁剪
				mTakeBitmap = data.getParcelableExtra("data");
				mDeleteImg.setVisibility(View.VISIBLE);
				mReturnImg.setImageBitmap(mTakeBitmap);

				break;

			default:

				break;
			}
		}

	}

	/**
	 * Requests a square (aspect 1:1) 150x150 crop and asks for the bitmap back in the result
	 * intent rather than a file; the result comes back as request 200.
	 */
	private void cropImg(Uri uri) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 200);
	}

	/**
	 * Returns null when the content resolver cannot open the Uri, and decodeStream also yields
	 * null for data it cannot decode.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private void sendReturnMsg(final String msg, final String imgBase64) {
		// Runs on the raw text before any encoding or network work, and stops the send if a listed
		// word is found.
		if (SensitivewordFilter.checkStringIsContainsSensitive(msg)) {
			Toast.makeText(this, "回复的内容有敏感词汇，请检查", Toast.LENGTH_SHORT).show();
			return;
		}

		// The application object supplies the server and ou path segments used in both URLs.
		final AppVar app = (AppVar) getApplicationContext();

		new Thread(new Runnable() {

			@Override
			public void run() {
				String return_content = "";
				try {
					// If UTF-8 encoding throws, return_content stays empty and an empty reply is
					// sent.
					return_content = URLEncoder.encode(msg, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = "";
				// The "flag" extra must be present, since it is dereferenced here. Flags "4" and
				// "5" post to the sign-submit endpoint with parameters in the order content,
				// image, flag, unid; any other flag uses the regular endpoint and the
				// LinkInfo.sendReturnMsgParams format with content, image, unid, flag.
				if (mFlag.equals("4") || mFlag.equals("5")) {
					url = "http://" + LinkInfo.Host + "/" + app.getServer()
							+ "/" + app.getOu() + "/galdaro_mopcontroller.nsf"
							+ "/CBXsp_saveDocSignSubmit.xsp"
							+ "?form=CBFrm_returnSignManage&db=" + app.getOu()
							+ "/galdaro_wpportal.nsf";

					String params = "return_content=" + return_content
							+ "&return_img=" + imgBase64 + "&flag=" + mFlag
							+ "&unid=" + mUnid;

					Http.sendPost(url, params, ReturnActivity.this, true,
							new OnHttpResult() {

								@Override
								public void onSuccessful(Object obj) {
									Message message = Message.obtain();
									message.what = 1;
									message.obj = obj.toString();
									mHand.sendMessage(message);
								}

								@Override
								public void onFailure(String errorMsg) {

									Message message = Message.obtain();
									message.what = 2;
									message.obj = errorMsg;
									mHand.sendMessage(message);
								}
							});

				} else {
					url = "http://" + LinkInfo.Host + "/" + app.getServer()
							+ "/" + app.getOu() + "/galdaro_mopcontroller.nsf"
							+ "/CBXsp_saveDocSubmit.xsp"
							+ "?form=CBFrm_returnManage&db=" + app.getOu()
							+ "/galdaro_wpportal.nsf";

					// The argument order here must match the placeholders in
					// LinkInfo.sendReturnMsgParams.
					String params = String
							.format(LinkInfo.sendReturnMsgParams,
									return_content, imgBase64, mUnid, mFlag);
					Http.sendPost(url, params, ReturnActivity.this,true ,new OnHttpResult() {

						@Override
						public void onSuccessful(Object obj) {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = obj.toString();
							mHand.sendMessage(message);
						}

						@Override
						public void onFailure(String errorMsg) {

							Message message = Message.obtain();
							message.what = 2;
							message.obj = errorMsg;
							mHand.sendMessage(message);
						}
					});
				}

			}
		}).start();
	}

	/**
	 * what 1 carries the response text and what 2 the error text. A reply with msg "true" counts
	 * as success; otherwise, or if the JSON cannot be parsed, a failure toast shows and the screen
	 * stays open.
	 */
	private Handler mHand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				L.d("result: " + msg.obj);
				JSONObject result;
				try {
					result = new JSONObject((String) msg.obj);
					String jf = result.optString("jf");
					String resultCode = result.optString("msg");
					String returnCount = result.optString("returnCount");
					if ("true".equals(resultCode)) {
						// For flag "0", points are shown unless returnCount is "2". Example:
						// {"msg":"true","jf":"5","returnCount":"1"} shows "回复成功,积分+5". optString
						// gives "" for missing keys, so a missing returnCount also shows points.
						if (mFlag.equals("0")) {
							if (returnCount.equals("2")) {
								Toast.makeText(ReturnActivity.this, "回复成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ReturnActivity.this, "回复成功,积分+"
										+ jf, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ReturnActivity.this, "回复成功",
									Toast.LENGTH_SHORT).show();
						}
						// Sets the static PublicFragment.isReload flag before closing.
						PublicFragment.isReload = true;
						finish();
					} else {
						Toast.makeText(ReturnActivity.this, "回复失败",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ReturnActivity.this, "回复失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				Toast.makeText(ReturnActivity.this, msg.obj + "，回复失败",
						Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		};
	};

}
