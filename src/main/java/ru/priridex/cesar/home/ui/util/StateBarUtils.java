/*
 * Drives a status bar made of an icon and a text view: each show method sets the icon and text for
 * one state and then runs the registered StateBarCallBack entries matching that state.
 * updateFromAreas derives a state from a list of areas and calls one of these show methods, or
 * none.
 */
package ru.priridex.cesar.home.ui.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.AreaModelRealm;

public class StateBarUtils {
    public ImageView statusIcon;
    public TextView statusText;
    public final List<StateBarCallBack> callbacks=new ArrayList<>();

    public StateBarUtils(ImageView statusIcon, TextView statusText) {
        this.statusText = statusText;
        this.statusIcon = statusIcon;
    }

    public void addCallback(StateBarCallBack callBack){
        callbacks.add(callBack);
    }

    /**
     * Runs every registered callback whose state matches, in the order they were added; a callback
     * added twice runs twice.
     */
    public final void notifyCallbacks(StateBarCallBack.StateList stateList){
        for(StateBarCallBack each : callbacks){
            each.runOnState(stateList);
        }
    }

    public final void showDisarmed() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.lock_opened_black);
        statusText.setText(R.string.areas_disarmed);
        notifyCallbacks(StateBarCallBack.StateList.DISARMED);
    }

    public final void showArmed() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.lock_closed_black);
        statusText.setText(R.string.areas_armed);
        notifyCallbacks(StateBarCallBack.StateList.ARMED);
    }

    public final void showAlarm() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.drawable.attention_icon);
        statusText.setText(R.string.alarm);
        notifyCallbacks(StateBarCallBack.StateList.ALARM);
    }

    public final void showPartiallyArmed() {
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(R.mipmap.part_arm);
        statusText.setText(R.string.areas_partially_armed);
        notifyCallbacks(StateBarCallBack.StateList.PARTIALARMED);
    }

    public final void showLoading(){
        // The icon is hidden here; every other show method makes it visible again.
        statusIcon.setVisibility(View.GONE);
        statusText.setText(R.string.load_status);
        notifyCallbacks(StateBarCallBack.StateList.LOADING);
    }

    public void updateFromAreas(List<AreaModelRealm> areas) {
        ArrayList<Integer> states = new ArrayList<>();
        for (AreaModelRealm each : areas) {
            if (each.getSecurityPermission()) {
                states.add(each.getState());
            }
            // Any waited area shows loading at once, whatever the other areas hold.
            if(each.isWaited()){
                showLoading();
                return;
            }
        }

        // Covers an empty list and lists where no area has security permission.
        if (states.size() == 0) {
            showArmed();
            return;
        }

        int first = states.get(0);

        for (Integer each : states) {
            // each unboxes to int, so values are compared, not references. Example: states [2, 1]
            // show partially armed, [3, 3] show alarm.
            if (each != first) {
                showPartiallyArmed();
                return;
            }
            // State 0 leaves the bar unchanged
            if (each == 0) {
                return;
            }
            if (each == 3) {
                showAlarm();
                return;
            }
        }

        // Reached only when all states are equal: all 2 shows armed, all 1 disarmed, and any other
        // common value leaves the bar unchanged.
        if (first == 2) {
            showArmed();
        }
        if (first == 1) {
            showDisarmed();
        }
    }
}
