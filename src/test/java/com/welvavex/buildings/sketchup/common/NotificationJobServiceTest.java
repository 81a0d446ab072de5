/*
 * Follows a trial reminder from its scheduling to its tap. Clicking learn more on the subscription
 * screen starts an account chooser under request 900; returning an account schedules the job with
 * id kTrial1DayExpirationJobId. The test then calls the service's onStartJob itself, with
 * parameters built from that pending job, reads the notification posted under the same id, and
 * sends its content intent to see the subscription screen started.
 */
package com.welvavex.buildings.sketchup.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.welvavex.buildings.sketchup.AppTestCase;
import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.billing.InAppSubscriptionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class NotificationJobServiceTest extends AppTestCase {

    @Test
    public void trialReminderOpensTheSubscriptionScreen() throws Exception {
        InAppSubscriptionActivity screen = Robolectric.buildActivity(InAppSubscriptionActivity.class).setup().get();
        screen.findViewById(R.id.learnMoreButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(900, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "new.user@example.com"));

        JobInfo job = screen.getSystemService(JobScheduler.class).getPendingJob(NotificationJobService.kTrial1DayExpirationJobId);
        // The job is run directly: only its id and extras are passed on, and the other constructor
        // arguments are null, zero or false.
        Robolectric.setupService(NotificationJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        Notification notification = shadowOf(screen.getSystemService(NotificationManager.class)).getNotification(job.getId());
        assertEquals("Your free trial ends tomorrow. Subscribe to keep every feature.",
                shadowOf(notification).getContentText().toString());

        notification.contentIntent.send();
        // The activity that the notification's pending intent starts shows up as the application's
        // next started activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InAppSubscriptionActivity.class.getName(), opened.getComponent().getClassName());
    }
}
