/*
 * Gives a view a wait, good or bad transition background and, three seconds later, restores the
 * no_transition background through the shared Handler. A static map keeps the latest reset per
 * view across all workers, so a newer transition overrides an older pending reset.
 */
package ru.priridex.cesar.home.ui.util;

import android.os.Handler;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import ru.priridex.cesar.home.R;

public class TransitionWorker {

    public Handler handler;

    // Latest reset posted for each view, by any worker; read and written on the main thread.
    private static final Map<View, Runnable> pendingResets = new WeakHashMap<>();

    public TransitionWorker(Handler handler) {
        this.handler = handler;
    }

    public void startWaitTransition(View waitedView) {
        waitedView.setBackgroundResource(R.drawable.transparent_to_wait_transition);
        scheduleReset(waitedView);
    }

    public void startGoodTransition(View waitedView) {
        waitedView.setBackgroundResource(R.drawable.wait_to_good_light_transition);
        scheduleReset(waitedView);
    }

    public void startBadTransition(View waitedView) {
        waitedView.setBackgroundResource(R.drawable.wait_to_bad_transition);
        scheduleReset(waitedView);
    }

    public void setNoTransition(View waitedView) {
        waitedView.setBackgroundResource(R.drawable.no_transition);
    }

    /**
     * Earlier pending resets for the same view are skipped, so only the latest transition's
     * reset runs.
     */
    public final void scheduleReset(View view) {
        Runnable reset = new Runnable() {
            @Override
            public void run() {
                // Identity check: a reset replaced by a later scheduleReset for the same view does
                // nothing. Example: wait at 0 s and good at 1 s, so the 3 s reset is skipped and
                // the 4 s one restores the background.
                if (pendingResets.get(view) == this) {
                    pendingResets.remove(view);
                    resetTransition(view);
                }
            }
        };
        pendingResets.put(view, reset);
        handler.postDelayed(reset, 3000L);
    }

    private void resetTransition(View waitedView) {
        setNoTransition(waitedView);
    }
}
