/*
 * Job scheduler entry point whose only work is to start PushService with a plain Intent carrying
 * no command or flags.
 */
package com.jm.pushtoolkit;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.jiahe.gzb.logger.Log;

public class PushScheduleService extends JobService {
    private static final String TAG = "PushScheduleService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "onStartJob: params = [" + params + "]");
        try {
            Intent push = new Intent(this, PushService.class);
            startService(push);
        } catch (Exception e) {
            Log.e(TAG, "can not start intent service " + e);
        }
        // False tells the system the job finished synchronously, so no jobFinished call is needed;
        // the started service runs on its own.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob: params = [" + params + "]");
        // False asks the system not to reschedule this job.
        return false;
    }
}
