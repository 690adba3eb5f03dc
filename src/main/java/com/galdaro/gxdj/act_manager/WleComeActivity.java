/*
 * Splash screen that waits three seconds and then routes the user. If no user name is saved, it
 * opens LoginActivity; otherwise it logs in with the saved credentials. The login callback then
 * posts to mHand, which opens MainActivity on success (what 1) or LoginActivity with an error
 * toast on failure (what 2). Each path finishes this activity so it does not remain behind the
 * next screen.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galdaro.gxdj.R;
import com.galdaro.gxdj.modol.constans.LinkInfo;
import com.galdaro.gxdj.modol.pojo.OnHttpResult;
import com.galdaro.gxdj.utils.CheckBestNetwork;
import com.galdaro.gxdj.utils.Http;
import com.galdaro.gxdj.utils.L;
import com.galdaro.gxdj.utils.SpUtils;

/**
 * 欢迎界面
 */
public class WleComeActivity extends Activity{
    private Context mContext;
    private String userName,password;
    /**
     * Turns login callbacks into navigation: what 1 goes to the main screen, and what 2 goes to
     * login with msg.obj as the toast text.
     */
    private Handler mHand = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(mContext,MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    if (LinkInfo.Host.equals("192.168.10.202")){
                        startActivity(new Intent(mContext,LoginActivity.class));
                    }else{
                        startActivity(new Intent(mContext,LoginActivity.class));
                    }
                    Toast.makeText(mContext, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        CheckBestNetwork.getBesturl(this);
        userName = SpUtils.get(this,"userInfo","userName");
        password = SpUtils.get(this,"userInfo","password");
        mContext = this;
        // An empty saved user name selects the plain login route (1); anything else selects the
        // automatic login (2).
        if(userName.length() == 0 ) {
            timeOutCount(1);
        }else{
            timeOutCount(2);
        }
    }
    /**
     * Route 1 opens the login screen directly; any other value calls Http.login with the given
     * credentials and leaves navigation to the callback and mHand.
     */
    private void goToNext(int i,String userName, String password){
        L.d("type"+i);
        if (1 ==i){
            if (LinkInfo.Host.equals("192.168.10.202")){
                startActivity(new Intent(mContext,LoginActivity.class));
            }else{
                startActivity(new Intent(mContext,LoginActivity.class));
            }
            finish();
        }
        else
            Http.login(userName, password, new OnHttpResult() {
                @Override
                public void onFailure(String errorMsg) {
                    L.d("errorMsg : "+errorMsg);
                    Message message = Message.obtain();
                    message.obj = errorMsg;
                    message.what = 2;
                    mHand.sendMessage(message);
                }
                @Override
                public void onSuccessful(Object json) {
                    Http.getUserMsg(WleComeActivity.this);
                    Http.setUserMsgAppVar(mContext);
                    // Message 1 is sent only after both user-info calls return.
                    mHand.sendEmptyMessage(1);
                }
            });
    }
    private void timeOutCount(final int i){
        // The timer runs 3000 ms in total with 1000 ms ticks; ticks are ignored and only onFinish
        // acts, so this is a fixed three-second delay.
        CountDownTimer timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                goToNext(i,userName,password);
            }
        };
        timer.start();
    }
}
