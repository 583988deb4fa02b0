package ru.priridex.cesar.home.ui.util;

import android.os.Handler;
import android.view.View;

import ru.priridex.cesar.home.R;

/**
 * Puts a transition background on a view, and 3 seconds later posts a return to the no_transition
 * background.
 */
public class TransitionWorker {

    public Handler handler;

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
     * Earlier pending resets are not cancelled, so an older post can reset a transition started
     * less than 3 seconds ago.
     */
    public final void scheduleReset(View view) {
        handler.postDelayed(() -> resetTransition(view), 3000L);
    }

    private void resetTransition(View waitedView) {
        setNoTransition(waitedView);
    }
}
