/*
 * Executable that queues a simple send-callback command for one trinket with TrinketStateService2
 * and tags it with an alarm flag. An optional SimpleEventCallback fires first. additionalExtra and
 * execute(Activity) have empty bodies.
 */
package ru.priridex.cesarcar_home.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.service.TrinketStateService2;

public class CallBackAction implements Executable {
    private Activity activity;
    private long id;
    private boolean alarm;
    private SimpleEventCallback callbackAction;

    /**
     * The three-argument form leaves callbackAction null, so execute only queues the command.
     */
    public CallBackAction(Activity activity, long id, boolean alarm) {
        this.activity = activity;
        this.id = id;
        this.alarm = alarm;
    }

    public CallBackAction(Activity activity, long id, boolean alarm, SimpleEventCallback callbackAction) {
        this.activity = activity;
        this.id = id;
        this.alarm = alarm;
        this.callbackAction = callbackAction;
    }

    @Override
    public void execute() {
        // The callback runs synchronously before the Intent is built and queued. If onEvent
        // throws, nothing is queued.
        if (callbackAction != null) {
            callbackAction.onEvent();
        }

        Intent intent = new Intent(activity, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        intent.putExtra("TRINKET_ID", id);
        // The command type travels as the text of the enum constant's toString, and the alarm flag
        // travels as a boolean extra.
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_SIMPLE_SEND_CALLBACK.toString());
        intent.putExtra("TRINKET_CMD_IS_ALARM", alarm);
        TrinketStateService2.enqueueWorking(activity, intent);
    }

    @Override
    public void additionalExtra(HashMap<String, String> extras) {

    }

    @Override
    public void execute(Activity activity) {

    }
}
