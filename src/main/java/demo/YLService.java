/*
 * Runs as a started service that, once started, checks every second whether more than 590 seconds
 * have passed since its latest start. When that time is up and the app's own process is neither
 * foreground nor visible, it stops itself and ends the whole process. Each call to onStartCommand
 * resets the start time and replaces the timer, so a new start gives the app another full period.
 * The static instance set on start lets the timer task reach the service.
 */
package demo;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YLService extends Service {
    private static YLService sInstance;
    private static String TAG = "YLService Log ";
    /**
     * 590 * 1000 ms is 590 seconds, compared against the time elapsed since the latest start.
     */
    private static long TIME_LIMIT = 590 * 1000;
    /**
     * Set on each start and read by the timer task when it runs, so a restart also extends the
     * limit for the task already scheduled.
     */
    private long m_lStartTime		= 0;
    public YLService() {
        ;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private Timer mTimer = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The timer task calls stopSelf through this static reference.
        YLService.sInstance = this;
        TimerTask task = new TimerTask() {
            public void run() {
                // Example: started at time s, at s + 591000 ms the elapsed 591000 exceeds 590000;
                // if the app is still in front, the check repeats one second later.
                if (System.currentTimeMillis() - m_lStartTime > TIME_LIMIT ) {
                    System.out.println(TAG + "exit");
                    if (isAppOnBackground())
                    {
                        System.out.println(TAG + "exit2");
                        YLService.sInstance.stopSelf();
                        // System.exit ends the whole process, not only this service.
                        System.exit(0);
                    }
                }
            }
        };

        m_lStartTime = System.currentTimeMillis();

        // Cancelling the old timer keeps repeated starts from leaving several timers ticking.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Zero delay runs the first check at once, but it sees almost no elapsed time.
        mTimer.schedule(task, 0, 1000); //每1000毫秒执行一次

        return super.onStartCommand(intent, flags, startId);
    }


    /*
    判断本应用的进程是否处于后台（既不在前台也不可见）
    return boolean
    */
    public boolean isAppOnBackground() {
        ActivityManager mActivityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName=getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        // With no process list the app counts as not in background, so the service never exits on
        // that tick.
        if (appProcesses == null) {
            return false;
        }
        for (RunningAppProcessInfo appProcess : appProcesses) {
            //The name of the process that this object is associated with.
            Log.d(TAG, appProcess.processName + " " + appProcess.importance);
            // Only the process whose name equals the package name is checked; other processes of
            // the app are skipped.
            if (appProcess.processName.equals(packageName)) {
                if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                 && appProcess.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE) {

                    //处于后台运行
                    return true;
                }
            }
        }
        // Also reached when the app's main process is missing from the list.
        return false;
    }
}
