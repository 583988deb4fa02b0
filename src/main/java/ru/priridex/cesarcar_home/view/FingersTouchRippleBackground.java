package ru.priridex.cesarcar_home.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.R;

/**
 * Shows expanding ripples under the finger while it is held down.
 * Releasing the finger stops the ripples and presses back on the activity
 * given by setActivity(activity).
 */
public class FingersTouchRippleBackground extends RelativeLayout {
    public Context context;
    public Paint paint;

    public ArrayList<Animator> animators;

    public float rippleRadius;

    public RelativeLayout.LayoutParams layoutParams;

    public AnimatorSet animatorSet;



    //Animation parameters
    //color of ripple
    public int color;
    //max radius of ripple
    public float maxRadius;
    //the length of an animation
    public int duration;
    //start delay between ripples
    public int delay;
    //number of ripples
    public int rippleCount;
    //size ratio of ripple
    public float scaleFactor;
    //Ripple Style
    //0 is FILL and 1 is STROKE
    public int style;
    public float   touchX,touchY;
    public AttributeSet attrs=null;
    //Status of animation, if is going, return true,otherwise return false
    public boolean running=false;
    public ArrayList<RippleView> ripples=new ArrayList<RippleView>();
    public boolean dispatching=false;
    public Activity activity;


    public FingersTouchRippleBackground(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.init(context, attrs);
        this.context = context;
    }
    public FingersTouchRippleBackground(Context context) {
        super(context);
        this.context = context;
    }

    public FingersTouchRippleBackground(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context,attrs, defStyleAttr);
        this.attrs = attrs;
        this.context = context;
    }
    /**
     * Builds rippleCount ripple views and their animators around the current touchX/touchY. Each
     * call replaces the previous ripple views, animatorSet and animators. In edit mode
     * it returns at once, leaving paint and animatorSet null.
     */
    public final void init(Context context, AttributeSet attrs){
        if (isInEditMode()) return;

        color=ContextCompat.getColor(context,R.color.cs_yellow);
        rippleRadius=2;
        maxRadius=64;
        duration=3000;
        rippleCount=6;
        scaleFactor=6.0f;
        style=0;
        // 3000 / 6 gives 500 ms, so the six ripples start at 0, 500, ..., 2500 ms, spread evenly
        // over one cycle.
        delay=duration/rippleCount;
        paint=new Paint();
        paint.setAntiAlias(true);

        // Style 0 matches FILL's ordinal, so the default takes this branch and draws with
        // rippleRadius 0.
        if (style==Paint.Style.FILL.ordinal()){
            rippleRadius=0;
            paint.setStyle(Paint.Style.FILL);
        }
        else
            paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        //Initialize LayoutParams
        layoutParams = new LayoutParams((int)((rippleRadius+touchX)*2),(int)((rippleRadius+touchY)*2));
        animatorSet=new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators=new ArrayList<Animator>();
        // Each ripple view measures 2*(rippleRadius+touchX) by 2*(rippleRadius+touchY). A touch at
        // (100, 40) with radius 0 gives a 200x80 view with the touch point at its centre, which is
        // also the pivot the scaling grows from.
        for (RippleView old : ripples) removeView(old);
        ripples.clear();
        for (int i=0;i<rippleCount;i++){
            RippleView rippleView=new RippleView(getContext());
            rippleView.setPivotX(touchX);
            rippleView.setPivotY(touchY);

            addView(rippleView,layoutParams);
            this.ripples.add(rippleView);
            // Scale and alpha repeat forever from the start value, so the ripples only stop when
            // the set is ended.
            final ObjectAnimator scaleXAnimator=ObjectAnimator.ofFloat(rippleView,"ScaleX",1.0f,scaleFactor);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // Ripple i waits i*delay before its first cycle, which staggers the rings.
            scaleXAnimator.setStartDelay(i*delay);
            animators.add(scaleXAnimator);
            final ObjectAnimator scaleYAnimator=ObjectAnimator.ofFloat(rippleView,"ScaleY",1.0f,scaleFactor);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i*delay);
            animators.add(scaleYAnimator);
            final ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(rippleView,"Alpha",1.0f,0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i*delay);
            animators.add(alphaAnimator);
        }

        animatorSet.playTogether(animators);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Begin ripple effect
     */
    public void start(){
        // Only acts when not already running. Ripple views start INVISIBLE and are shown here.
        if (!isRunning()){
            for (RippleView rippleView : ripples) {
                rippleView.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            running = true;
        }
    }

    /**
     * Finish ripple effect
     */
    public void stop(){
        if (isRunning()){
            animatorSet.end();
            // Clearing the flag lets the next start() run the set again.
            running = false;
        }
    }

    /**
     * Down and move restart the ripples at the finger position;
     * up and cancel stop them and press back on the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every down and move event stops the ripples, records the new point, rebuilds the views
        // and restarts them.
        if(event.getAction()== MotionEvent.ACTION_DOWN || event.getAction()== MotionEvent.ACTION_MOVE){
            stop();
            touchX= event.getX();
            touchY= event.getY();
            init(context,attrs);
            start();

            long downTime= SystemClock.uptimeMillis();
            long eventTime=SystemClock.uptimeMillis()+100;
            if (dispatching) {
                dispatching = true;
                this.onTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, touchX, touchY, 0));
            }
            return true;
        } else if(event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL) {
            stop();
            // setActivity must have been called before any up or cancel arrives.
            activity.onBackPressed();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }


    /**
     * A single circle drawn at the touch point.
     */
    public class RippleView extends View {

        /**
         * Hidden until start() makes it visible.
         */
        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }


        @Override
        public void onDraw(Canvas canvas) {
            // Every ripple draws at the shared touch point; with FILL the radius is 60 - 0 = 60
            // px.
            canvas.drawCircle(touchX, touchY, 60-rippleRadius, paint);
        }
    }
}
