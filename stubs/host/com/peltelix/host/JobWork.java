/*
 * Part of the device's stand-in (see Host): runs the work that an app enqueues for a
 * JobIntentService, as Android's job scheduler does. Robolectric's job scheduler keeps the job but
 * drops its work; with this shadow (HostedTest installs it for every test) the service named
 * by the job is created and its onHandleWork gets the work's intent on a worker thread, then the
 * service is destroyed on the main thread.
 */
package com.peltelix.host;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(job.getService().getClassName());
            final ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            final Service service = controller.get();
            final Intent intent = work.getIntent();
            final Method onHandleWork = findOnHandleWork(type);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onHandleWork.invoke(service, intent);
                    } catch (Exception e) {
                        Log.e("JobWork", "work failed", e);
                        e.printStackTrace();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            controller.destroy();
                        }
                    });
                }
            }, "job-" + job.getId()).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static Method findOnHandleWork(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onHandleWork", Intent.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(type.getName() + ".onHandleWork(Intent)");
    }
}
