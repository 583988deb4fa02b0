/*
 * Pairs one status state with a Runnable; runOnState runs it only when passed that same state, so
 * StateBarUtils can react per displayed status.
 */
package ru.priridex.cesar.home.ui.util;

public class StateBarCallBack {
    public StateList state;
    public Runnable callback;
    public StateBarCallBack(StateList state, Runnable callback){
        this.state=state;
        this.callback=callback;
    }
    public void runOnState(StateList stateList){
        if(state==stateList){
            callback.run();
        }
    }
    public enum StateList{
        ERROR,
        PARTIALARMED,
        ARMED,
        DISARMED,
        ALARM,
        LOADING
    }
}
