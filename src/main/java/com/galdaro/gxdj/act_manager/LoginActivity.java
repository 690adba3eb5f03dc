/*
 * Login screen that checks the account and password fields, shows a progress indicator and calls
 * Http.login with the trimmed values. On success a background thread fetches and stores the user's
 * profile, then posts message 1, which the handler turns into a switch to MainActivity. On
 * failure, message 2 carries the error text to a toast. The remember box saves the credentials to
 * "userInfo" preferences, the register link returns a "name" that prefills the account field, and
 * two back presses within two seconds close the screen.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.gxdj.AppVar;
import com.galdaro.gxdj.R;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.CheckBestNetwork;
import com.galdaro.gxdj.utils.Http;
import com.galdaro.gxdj.utils.L;
import com.galdaro.gxdj.utils.SpUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private EditText mUserName, mPwd;
	private CheckBox mIsRemember;
	private Button mLogin;
	private TextView mRegister;
	private TextView mVersion;
	/**
	 * Time of the last back press; it starts at 0, so the first press always falls outside the
	 * two-second window and shows the toast.
	 */
	private long mkeyTime;

	/**
	 * Built on the main thread together with the activity, so messages run there: what 1 means
	 * login and profile loading finished, what 2 means failure with the error text in obj.
	 */
	private Handler mHand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();

				findViewById(R.id.progressBar).setVisibility(View.GONE);
				findViewById(R.id.id_loginText).setVisibility(View.GONE);

				break;
			case 2:
				Toast.makeText(mContext, "" + msg.obj, Toast.LENGTH_SHORT)
						.show();

				findViewById(R.id.progressBar).setVisibility(View.GONE);
				findViewById(R.id.id_loginText).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initViews();
	}

	private void initViews() {
		mContext = this;
		mUserName = (EditText) findViewById(R.id.id_Account);
		mPwd = (EditText) findViewById(R.id.id_Password);
		mIsRemember = (CheckBox) findViewById(R.id.id_RmbPwd);
		mLogin = (Button) findViewById(R.id.id_login);
		mRegister = (TextView) findViewById(R.id.id_Register);
		mVersion = (TextView) findViewById(R.id.id_version);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mVersion.setText("当前版本： v " + AppVar.getAppVersionName());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_Register:
			Intent intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("url",
					"dj_registerRegular.html");
			// onActivityResult does not check this request code; any result carrying a "name"
			// extra fills the account field.
			startActivityForResult(intent, 1);
			break;
		case R.id.id_login:

			String userName = mUserName.getText().toString();
			String pwd = mPwd.getText().toString();

			String loginUrl = "http://"
					+ String.format(LinkInfo.LoginUrl,
							CheckBestNetwork.bestUrl);

			attemptLogin(loginUrl, userName, pwd);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String userName = data.getStringExtra("name");
			if (userName != null) {
				mUserName.setText(userName);
			}
		}

	}

	private void attemptLogin(String loginUrl, final String userName,
			final String pwd) {
		// The password is checked before the account, so when both are empty only the password
		// error shows.
		if (TextUtils.isEmpty(pwd)) { // 密码是否为空
			mPwd.setError("密码不能为空!");
			return;
		}

		if (TextUtils.isEmpty(userName)) { // 用户名是否为空
			mUserName.setError("用户名不能为空");
			return;
		}

		findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		findViewById(R.id.id_loginText).setVisibility(View.VISIBLE);

		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The decor view's token covers the whole window, so the keyboard closes whichever field
		// has focus.
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);

		Http.login(userName.trim(), pwd.trim(), new OnHttpResult() {

			@Override
			public void onSuccessful(Object obj) {

				// getUserMsg runs before setUserMsgAppVar, and message 1 is sent only after both
				// return, so MainActivity opens only once the profile is stored.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 获取并保存用户信息
						Http.getUserMsg(mContext);
						Http.setUserMsgAppVar(mContext);

						mHand.sendEmptyMessage(1);
					}
				}).start();

				// Runs right after the thread starts, without waiting for it; an unchecked box
				// leaves earlier saved values as they are.
				rememberUserInfo(mIsRemember.isChecked(), userName.trim(),

				pwd.trim());
			}

			@Override
			public void onFailure(String errorMsg) {
				L.d("errorMsg : " + errorMsg);
				Message message = Message.obtain();
				message.obj = errorMsg;
				message.what = 2;
				mHand.sendMessage(message);

			}
		});
	}

	/** 记住用户名密码 */
	private void rememberUserInfo(boolean isChecked, String userName, String pwd) {
		if (isChecked) {
			SpUtils.put(mContext, "userInfo", "userName", userName);
			SpUtils.put(mContext, "userInfo", "password", pwd);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10,000 ms sets the timestamp; a second press at 11,500 ms is
			// within 2,000 ms and finishes, while one at 12,500 ms shows the toast again and
			// resets the time.
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default close does not run on the first
			// press.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
