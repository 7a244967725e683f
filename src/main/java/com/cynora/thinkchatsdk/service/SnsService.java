/*
 * Runs an Android service that keeps one XMPP session open for a chat SDK. onStartCommand reads
 * the uid, password and server address from the start intent and builds an XmppManager. It then
 * queues start() on a single-thread executor, so connecting happens off the main thread and in the
 * order tasks are submitted. Lifecycle changes are broadcast as ACTION_CONNECT_CHANGE and saved
 * through XmppTypeManager, as "xsstart" on create and "xsstop" on destroy. onDestroy broadcasts
 * ACTION_SERVICE_STOP, disconnects, shuts the executor down and ends the whole process. After
 * that, TaskSubmitter refuses new work.
 */
package com.cynora.thinkchatsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.service.type.XmppTypeManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SnsService extends Service {
    public final static String ACTION_REQUEST = "com.cynora.thinkchatsdk.sns.service.ACTION_REQUEST";

    public final static String ACTION_RESULT = "com.cynora.thinkchatsdk.sns.service.ACTION_RESULT";

    public final static String ACTION_CONNECT_CHANGE = "com.cynora.thinkchatsdk.sns.service.ACTION_CONNECT_CHANGE";

    public final static String ACTION_SERVICE_STOP = "com.cynora.thinkchatsdk.sns.service.ACTION_SERVICE_STOP";

    public final static String EXTRAS_REQUEST = "EXTRAS_REQUEST";

    public final static String EXTRAS_RESULT = "EXTRAS_RESULT";

    public final static String EXTRAS_CHANGE = "extra_change";

    public final static String EXTRAS_SERVICE_STOP = "EXTRAS_SERVICE_STOP";

    // 加密文本
    public final static int EXTRA_DES3 = 11;
    // 共享变量
    public final static int EXTRA_SHARED = 12;
    // 连接状态
    public final static int EXTRA_CONNECT_STATE = 13;

    public final static int EXTRA_SUBMIT_CONNECT_STATE = 14;

    private static final String LOGTAG = "SnsService";

    /**
     * Set true in onCreate and false at the start of onDestroy; isServiceRunState reads it.
     */
    private boolean serviceRunState = false;

    /**
     * Stays empty until a start intent carries a uid; while it is empty, stop() skips all
     * teardown.
     */
    private String mUid = "";
    private String mPassword = "";
    private XmppManager xmppManager;
    private LoginListenser mListenser;
    /**
     * Has one worker thread, so connect tasks run one at a time in the order they were submitted.
     * stop() shuts it down and it is never recreated.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private TaskSubmitter taskSubmitter= new TaskSubmitter(
            SnsService.this);

    // 任务追踪器
    private TaskTracker taskTracker = new TaskTracker(SnsService.this);
    // 电话监听器
    private PhoneStateListener phoneStateListener = new PhoneStateListener();

    private TelephonyManager telephonyManager;

    private XmppTypeManager xmppTypeManager;

    /**
     * Queues the connect on the executor instead of running it inline. If the executor is already
     * shut down, the task is dropped.
     */
    public void connect() {
        Log.d(LOGTAG, "connect()...");
        taskSubmitter.submit(new Runnable() {
            @Override
            public void run() {
                getXmppManager().connect();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOGTAG, "onBind()...");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(LOGTAG, "onCreate()...");
        super.onCreate();
        serviceRunState = true;
        xmppTypeManager = new XmppTypeManager(getBaseContext());
        saveXmppType("xsstart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the intent is null these stay empty, and the earlier mUid and mPassword are kept.
        String host = "", port = "", resourceName="";
        if (intent != null) {
            mUid = intent.getStringExtra("uid");
            mPassword = intent.getStringExtra("password");
            host = intent.getStringExtra("host");
            port = intent.getStringExtra("port");
            resourceName = intent.getStringExtra("resourceName");
            mListenser = TCChatManager.getInstance().getLoginListenser();
        }

        // Nothing is built or started unless a uid is known, either from this intent or from an
        // earlier start.
        if (!TextUtils.isEmpty(mUid)) {// 当UID不为空时允许初始化
                try {
                    // Each start command that has a uid replaces any earlier XmppManager with a
                    // new one.
                    xmppManager = new XmppManager(this, mUid, mPassword, mListenser);
                    xmppManager.setHost(host, port, resourceName);
                } catch (Exception e) {
                    Log.d(LOGTAG, "应用出现错误!", e);
                    Intent intentService = new Intent(getBaseContext(),
                            SnsService.class);
                    // Asks the system to stop this service when construction throws. Execution
                    // still continues to the lines below.
                    stopService(intentService);
                }
                telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            // start() runs on the worker thread, so the connect never blocks onStartCommand.
            taskSubmitter.submit(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        serviceRunState = false;
        // Sent before teardown, so receivers learn of the stop even if stop() throws.
        Intent intent = new Intent(ACTION_SERVICE_STOP);
        sendBroadcast(intent);
        try {
            // Failures are caught so that the state save and the process exit below still run.
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(LOGTAG, "onDestroy()...");
        super.onDestroy();
        saveXmppType("xsstop");
        System.gc();
        // Ends the whole app process, not only this service, after the stop state has been
        // broadcast and saved.
        System.exit(0);
    }

    /********* getter与setter方法 **********/
    public TaskTracker getTaskTracker() {
        return taskTracker;
    }

    public XmppManager getXmppManager() {
        return xmppManager;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public void setTaskSubmitter(TaskSubmitter taskSubmitter) {
        this.taskSubmitter = taskSubmitter;
    }

    public TaskSubmitter getTaskSubmitter() {
        return this.taskSubmitter;
    }

    /**
     * Registers for data-connection changes before connecting. It is only ever called from a task
     * on the executor thread.
     */
    private void start() {
        Log.d(LOGTAG, "start()...");
        registerConnectivityReceiver();
                xmppManager.connect();
    }

    private void stop() {
        Log.d(LOGTAG, "stop()...");
        // Uses the same guard as onStartCommand: without a uid, no manager was created and no
        // listener was registered, so there is nothing to release.
        if (!(TextUtils.isEmpty(mUid))) {
            unregisterConnectivityReceiver();
            xmppManager.disconnect();
            // After this, TaskSubmitter.submit returns null for every task.
            executorService.shutdown();
        }
    }

    /**
     * 注册网络广播接收器
     */
    private void registerConnectivityReceiver() {
        Log.d(LOGTAG, "registerConnectivityReceiver()...");

        // 监听数据连接状态变化
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * 取消注册网络广播接收器
     */
    private void unregisterConnectivityReceiver() {
        Log.d(LOGTAG, "unregisterConnectivityReceiver()...");
        // LISTEN_NONE stops the telephony callbacks for the same listener object that
        // registerConnectivityReceiver passed in.
        telephonyManager.listen(phoneStateListener,
                PhoneStateListener.LISTEN_NONE);
    }

    /********** 内部类 **************/

    /**
     * 提交器
     *
     */
    public class TaskSubmitter {

        final SnsService service;

        public TaskSubmitter(SnsService service) {
            this.service = service;
        }

        /**
         * Returns the task's Future. It returns null when the task is null or the executor is shut
         * down or terminated; the callers above ignore the result.
         */
        public Future<?> submit(Runnable task) {
            if (!service.getExecutorService().isTerminated()
                    && !service.getExecutorService().isShutdown()
                    && task != null) {
                return service.getExecutorService().submit(task);

            }
            return null;
        }
    }

    /**
     * 追踪器
     *
     */
    public class TaskTracker {
        final SnsService service;
        /**
         * Changed only while holding the lock of the service's own tracker.
         */
        public int count;

        public TaskTracker(SnsService service) {
            this.service = service;
            this.count = 0;
        }

        public void increase() {
            // Locks and updates the service's tracker rather than this instance, so every caller
            // shares one counter and one lock.
            synchronized (service.getTaskTracker()) {
                service.getTaskTracker().count++;
                Log.d(LOGTAG, "Incremented task count to " + count);
            }
        }

        public void decrease() {
            synchronized (service.getTaskTracker()) {
                service.getTaskTracker().count--;
                Log.d(LOGTAG, "Decremented task count to " + count);
            }
        }
    }

    /**
     * Broadcasts the change label first and then stores it. It needs xmppTypeManager, which only
     * exists once onCreate has run.
     */
    public void saveXmppType(String change) {
        Intent intentChange = new Intent(ACTION_CONNECT_CHANGE);
        intentChange.putExtra(EXTRAS_CHANGE, change);
        sendBroadcast(intentChange);
        xmppTypeManager.saveXmppType(change);
    }
    public boolean isServiceRunState() {
        return serviceRunState;
    }

    public XmppTypeManager getXmppTypeManager() {
        return xmppTypeManager;
    }
}
