/*
 * Records the service component and work intent of each job enqueued through the platform
 * scheduler in a static first-in-first-out deque, then passes the call on to Robolectric's own
 * scheduler shadow so its bookkeeping and return value stay as they were. next() takes the oldest
 * entry, or null once the deque is empty, and component() and intent() read its two slots. enqueue
 * and next both lock on the deque.
 */
package ru.priridex.cesar.home.testing;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayDeque;
import java.util.Deque;

/** The host's job scheduler: keeps the work that JobIntentServices enqueue, for {@link Host#runJobs()}. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final Deque<Object[]> work = new ArrayDeque<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.add(new Object[]{job.getService(), item.getIntent()});
        }
        return super.enqueue(job, item);
    }

    static Object[] next() {
        synchronized (work) {
            return work.poll();
        }
    }

    static ComponentName component(Object[] entry) {
        return (ComponentName) entry[0];
    }

    static Intent intent(Object[] entry) {
        return (Intent) entry[1];
    }
}
