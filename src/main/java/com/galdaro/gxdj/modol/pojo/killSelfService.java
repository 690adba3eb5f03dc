/*
 * Relaunches an app after a delay. The starting intent names the package and the delay in
 * milliseconds; when the Handler fires, the service starts that package's launch activity in a new
 * task and then stops itself.
 */
package com.galdaro.gxdj.modol.pojo;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 延时后重新启动应用
 */
public class killSelfService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent nothing is scheduled.
        if (intent != null) {
            final String packageName = intent.getStringExtra("PackageName");
            // The Handler is bound to the thread running onStartCommand, the main thread for a
            // service, so the launch runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launch != null) {
                        // Needed because a service is not an activity and has no task of its own
                        // to start into.
                        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launch);
                    }
                    stopSelf();
                }
            }, intent.getLongExtra("Delayed", 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
