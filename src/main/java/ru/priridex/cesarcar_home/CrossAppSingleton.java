package ru.priridex.cesarcar_home;

import android.content.Context;

import rx.functions.Action1;

/**
 * Синглтон, хранящий в себе информацию
 * было ли интегрировано приложение с другими приложениями
 */
public class CrossAppSingleton {
    public static boolean enabled;
    public static Action1<Context> callback;

    public static boolean isEnabled(){
        return enabled;
    }

    /**
     * The callback must be assigned before this is called.
     */
    public static void invokeCallback(Context context){
        callback.call(context);
    }

    public static void setEnabled(boolean isEnabled){
        enabled = isEnabled;
    }

}
