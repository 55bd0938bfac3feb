/*
 * Static helpers over Android job and network APIs: a check for a validated network, lookup of the
 * work-spec id in a job's extras bundle, and finishing a job.
 */
package io.repro.android;

import android.app.job.JobParameters;
import android.net.NetworkCapabilities;
import android.os.PersistableBundle;

import androidx.work.impl.background.systemjob.SystemJobService;

public abstract class JobCompat {

    public static boolean hasInternetCapability(NetworkCapabilities capabilities) {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean hasWorkSpecId(PersistableBundle persistableBundle) {
        return persistableBundle.containsKey("EXTRA_WORK_SPEC_ID");
    }

    public static String getWorkSpecId(PersistableBundle persistableBundle) {
        return persistableBundle.getString("EXTRA_WORK_SPEC_ID");
    }

    public static void finishJob(SystemJobService systemJobService, JobParameters params) {
        // Passing true asks the scheduler to reschedule the job.
        systemJobService.jobFinished(params, true);
    }
}
