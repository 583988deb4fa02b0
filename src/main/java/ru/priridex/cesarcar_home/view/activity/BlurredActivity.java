/*
 * Confirmation screen that runs an Executable only if the user keeps a finger down for 35 seconds.
 * The launching intent supplies the action, a message and the original down MotionEvent. onResume
 * replays that touch into the ripple background and starts a countdown thread that updates the
 * timer text each second on the UI thread. Lifting the finger makes the ripple background call
 * onBackPressed, which sets dismissed, so the final step skips the action. onPause interrupts the
 * thread.
 */
package ru.priridex.cesarcar_home.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.faradaj.blurbehind.BlurBehind;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.action.Executable;
import ru.priridex.cesarcar_home.view.FingersTouchRippleBackground;

public class BlurredActivity extends AppCompatActivity {
    public BlurredActivity self;
    public Executable action;
    public boolean dismissed = false;
    public FingersTouchRippleBackground rippleBackground;
    public MotionEvent downEvent;
    private Thread countdown;

    /**
     * Setting dismissed before finishing is what blocks the action when the finger is lifted,
     * since the ripple background calls this method on release.
     */
    @Override
    public void onBackPressed() {
        dismissed = true;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        setContentView(R.layout.activity_blurred);
        Intent intent = getIntent();
        action = intent.getParcelableExtra("action");
        String message = intent.getStringExtra("message");
        dismissed = false;
        final TextView msg = self.findViewById(R.id.scd_message);
        String text = "Удерживайте кнопку. \n"+message;
        msg.setText(text);
        BlurBehind.getInstance()
                .withAlpha(80)
                .withFilterColor(Color.parseColor("#0075c0"))
                .setBackground(this);

        // Giving the ripple view this activity lets it close the screen on ACTION_UP or
        // ACTION_CANCEL.
        rippleBackground = (FingersTouchRippleBackground)findViewById(R.id.content);
        rippleBackground.setActivity(self);
        // onResume reads this event's coordinates, so the intent must carry it under "event".
        downEvent = intent.getParcelableExtra("event");
    }

    @Override
    public void onResume() {
        super.onResume();
        long downTime= SystemClock.uptimeMillis();
        long eventTime=SystemClock.uptimeMillis()+100;
        // Replays a down at the saved coordinates, so ripples start under the finger without a new
        // touch; the obtained event is recycled once dispatched.
        MotionEvent syntheticDownEvent =  MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, downEvent.getX(), downEvent.getY(), 0);
        rippleBackground.dispatchTouchEvent(syntheticDownEvent);
        syntheticDownEvent.recycle();

        // Counts down 35 seconds, then runs the action unless the user let go earlier
        countdown = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each UI post compares countdown with this thread, so posts from a thread that
                // onPause has cleared or a later onResume has replaced do nothing.
                final Thread current = Thread.currentThread();
                // Shows 35, 34, and so on down to 1, waiting one second after each, so the action
                // comes about 35 seconds after resume.
                for (int i=35;i>0;i--){
                    final int remaining=i;
                    self.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countdown != current) return;
                            TextView tv = (TextView) self.findViewById(R.id.scd_time);
                            if (tv != null) tv.setText(remaining + "");
                            tv = (TextView) self.findViewById(R.id.seconds);
                            if (tv != null){
                                // Values ending in 2 to 4 (except 12 to 14) use R.string.seconds,
                                // values ending in 1 (except 11) use in1second_2, and all others
                                // use in0second.
                                if (remaining % 10 > 1 && remaining % 10 < 5 && remaining / 10 != 1) {
                                    tv.setText(self.getString(R.string.seconds));
                                } else if (remaining % 10 == 1 && remaining != 11) {
                                    tv.setText(self.getString(R.string.in1second_2));
                                } else {
                                    tv.setText(self.getString(R.string.in0second));
                                }
                            }
                        }
                    });
                    try {
                        synchronized (this) {
                            // An interrupt from onPause ends the wait with InterruptedException,
                            // and the thread returns without running the action.
                            wait(1000);
                        }
                    } catch (InterruptedException e) { return; }
                }

                self.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (self != null && !dismissed && countdown == current) {
                            action.execute(self);
                            self.onBackPressed();
                        }
                    }
                });
            }
        });
        countdown.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (countdown != null) {
            // Nulling the field makes any post already queued by the old thread fail its identity
            // check; a later onResume starts a fresh 35-second count.
            countdown.interrupt();
            countdown = null;
        }
    }
}
