package com.welvavex.buildings.sketchup.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.billing.InAppSubscriptionActivity;

public class NotificationJobService extends JobService
{
    private static final String Tag = "NotificationJobService";

    public static final int kTrial7DayExpirationJobId = 1;
    public static final int kTrial1DayExpirationJobId = 2;
    public static final String kAlertTitleKey = "Title";
    public static final String kAlertMessageKey = "Message";

    /**
     * Here we can perform flow based on job ID and start corresponding activity for user action.
     * Currently, implemented for inapp subscription page to prompt user for end of trial date.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        Context context = getApplicationContext();
        int jobId = jobParameters.getJobId();
        // Only the two trial-expiration ids map to an activity. Any other id yields null, so no
        // notification is shown.
        Class<?> activityClass = (jobId == kTrial1DayExpirationJobId || jobId == kTrial7DayExpirationJobId)
                ? InAppSubscriptionActivity.class : null;

        ShowNotification(context, jobParameters, activityClass);
        // False tells the scheduler the work finished within this call, so no jobFinished call
        // follows.
        return false;
    }

    /**
     * Here we are preparing pending intent for action when user click on notification.
     */
    private static void ShowNotification(Context context, JobParameters jobParameters, Class<?> activityClass)
    {
        if (activityClass == null)
        {
            return;
        }

        PersistableBundle extras = jobParameters.getExtras();
        // The extras hold string resource ids, not text. ScheduleJob always stores both keys.
        String title  = context.getString(extras.getInt(kAlertTitleKey));
        String message = context.getString(extras.getInt(kAlertMessageKey));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle((CharSequence) title)
            .setContentText((CharSequence) message)
            .setAutoCancel(true);

        // Get the intent that should occur on balloon message click.
        Intent activityIntent = new Intent(context, activityClass);

        // Save the intent in a stack builder so that when user perform action on notification we can execute
        // the corresponding activity for that intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The parent stack is added before the target intent, so Back from the opened activity
        // walks its declared parents instead of leaving the app.
        stackBuilder.addParentStack(activityClass);
        stackBuilder.addNextIntent(activityIntent);

        // Create pending intent so that system can grant permission on our behalf
        builder.setContentIntent(stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // The job id doubles as the notification id. Each job therefore shows at most one
        // notification, and a repeat replaces the earlier one.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // cancel existing notification.
        notificationManager.cancel(jobParameters.getJobId());

        // send new notification.
        notificationManager.notify( jobParameters.getJobId(), builder.build() );
    }

    /**
     * We need to schedule the job and provide required information to schedule it with job service.
     * @param context
     * @param jobId: we should use different job id for different task.
     * @param titleId: resource id for notification title
     * @param messageId: resource id for notification message
     * @param minimumLatency: amount of latency required before running the job.
     */
    public static void ScheduleJob(Context context, int jobId, int titleId, int messageId, long minimumLatency)
    {
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService( Context.JOB_SCHEDULER_SERVICE );

        // cancel same job if exists so that we can reset next expiration date.
        jobScheduler.cancel(jobId);

        // here we are providing the information for persistence storage, so that we can use it for sending
        // notification when job service is started.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt( kAlertTitleKey, titleId );
        bundle.putInt( kAlertMessageKey, messageId );

        // The jobId given here must equal one of the constants checked in onStartJob, or the job
        // runs without showing anything.
        JobInfo.Builder builder = new JobInfo.Builder( jobId,
                new ComponentName( context.getPackageName(), NotificationJobService.class.getName() ) );

        // we allow persisted so that even if reboot occurs also we can
        // trigger the notification req.
        builder.setPersisted(true);
        // The latency is in milliseconds. The job runs no sooner than this after scheduling, but
        // may run later.
        builder.setMinimumLatency( minimumLatency );
        builder.setExtras( bundle );

        // A failure is only logged. The caller is not told and nothing retries.
        if( jobScheduler.schedule( builder.build() ) != JobScheduler.RESULT_SUCCESS )
        {
            Log.e(Tag, "There was an error scheduling a job.");
        }
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        // This is consulted only if the system stops the job while it runs. True asks for a
        // reschedule.
        return true;
    }
}
