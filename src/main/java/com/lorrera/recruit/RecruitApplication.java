/*
 * Sets up the application process: every process stores the application context in both context
 * holders and initialises ChatManager last, while only the main process runs App, the crash
 * handler, activity tracking, the app switcher and then initSdks. initSdks creates the app
 * directories, builds the two Volley request queues and hands the same instances to both client
 * holders, starts the third-party SDKs and finally starts LogService.
 */
package com.lorrera.recruit;

import android.app.Application;
import android.content.Intent;

import com.app.huibo.callback.AppContextHolder;
import com.app.huibo.callback.AutoLoginHandler;
import com.app.huibo.callback.ServiceClientHolder;
import com.app.huibo.utils.CrashHandler;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.lorrera.basic.config.lifecycle.ActivityTracker;
import com.lorrera.basic.config.shanyan.ShanyanSdkBridge;
import com.lorrera.basic.config.share.ShareSdkInstances;
import com.lorrera.basic.context.ContextHolder;
import com.lorrera.basic.switcher.AppSwitchHelper;
import com.lorrera.basic.util.device.DeviceInfo;
import com.lorrera.recruit.app.App;
import com.lorrera.recruit.app.AutoLoginHelper;
import com.lorrera.recruit.app.ClientHolder;
import com.lorrera.recruit.service.LogService;
import com.lorrera.recruit.utils.ChatManager;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.TaskManager;
import com.lorrera.recruit.utils.VolleyRequestFactory;
import com.uuzuche.lib_zxing.activity.b_2;

public class RecruitApplication extends Application {

    /**
     * Steps run strictly in order inside one try, so an exception from any step skips every later
     * step and is swallowed by the catch. For example, if directory creation throws, no request
     * queue is stored and LogService is not started.
     */
    private void initSdks() {
        try {
            FileUtils.ensureDirectories();
            com.app.huibo.utils.FileUtils.createAppDirs();

            TaskManager.getInstance().setContext(App.getContext());

            // Two request queues are built the same way: the first is given the raw lorrera_https
            // resource, and the second passes 0 in that slot.
            ClientHolder.setSecureClient(new VolleyRequestFactory().getRequestQueue(this, null, true, R.raw.lorrera_https));
            ClientHolder.setPlainClient(new VolleyRequestFactory().getRequestQueue(this, null, true, 0));
            // The job-seeker side posts on the same two queues.
            ServiceClientHolder.setPrimaryClient(ClientHolder.getSecureClient());
            ServiceClientHolder.setSecondaryClient(ClientHolder.getPlainClient());

            SDKInitializer.initialize(this);

            b_2.a(getApplicationContext());

            ShareSdkInstances.init(this);

            StatService.autoTrace(getApplicationContext());

            ShanyanSdkBridge.initThirdPartyLogin(this, null);

            // LogService is the last step, so it is started only when every earlier initialisation
            // returned without throwing.
            Intent serviceLog = new Intent();
            serviceLog.setClass(App.getContext(), LogService.class);
            startService(serviceLog);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both sides' preferences read their context from these holders, in every process.
        ContextHolder.setContext(this);
        AppContextHolder.setContext(this);
        // 仅在主进程初始化 SDK 与全局 App
        if (DeviceInfo.isMainProcess(this)) {
            App.init(this);
            CrashHandler.getInstance().init(this);
            ActivityTracker.getInstance().register(this);
            // The app switcher receives two auto-login handlers: AutoLoginHandler from the
            // job-seeker module and this module's AutoLoginHelper.
            AppSwitchHelper.getInstance().init(this, new AutoLoginHandler(), new AutoLoginHelper());
            // Runs only inside the main-process branch, after App.init, so the request queues and
            // SDKs are never built in other processes.
            initSdks();
        }
        // ChatManager 在所有进程初始化
        ChatManager.getInstance().init(this);
    }

}
