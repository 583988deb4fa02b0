/*
 * Executable that queues the service history command for one trinket with TrinketStateService2.
 * execute() builds an Intent addressed to that service, carrying INTENT_TYPE, TRINKET_ID and
 * TRINKET_CMD_TYPE, and passes it to enqueueWorking with the stored Activity. It keeps no extras,
 * and additionalExtra and execute(Activity) have empty bodies.
 */
package ru.priridex.cesarcar_home.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.service.TrinketStateService2;

public class StopServiceAction implements Executable {
    private Activity activity;
    private long id;

    public StopServiceAction(Activity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(activity, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        intent.putExtra("TRINKET_ID", id);
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_SERVICE.toString());
        TrinketStateService2.enqueueWorking(activity, intent);
    }

    @Override
    public void additionalExtra(HashMap<String, String> extras) {

    }

    @Override
    public void execute(Activity activity) {

    }
}
