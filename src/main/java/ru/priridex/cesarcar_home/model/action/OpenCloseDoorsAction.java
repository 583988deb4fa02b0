/*
 * Executable that queues the doors open/close history command for one trinket with
 * TrinketStateService2. execute() copies any map set through additionalExtra into the Intent as
 * String extras before handing it to enqueueWorking.
 */
package ru.priridex.cesarcar_home.model.action;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.service.TrinketStateService2;

public class OpenCloseDoorsAction implements Executable {
    private Activity activity;
    private long id;
    private HashMap<String, String> extras;

    public OpenCloseDoorsAction(Activity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void additionalExtra(HashMap<String, String> extras) {
        // Keeps a reference to the caller's map, not a copy. It must be set before execute to have
        // an effect, and null means no extra keys.
        this.extras = extras;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(activity, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        intent.putExtra("TRINKET_ID", id);
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_DOORSOPENCLOSE.toString());
        // Entries are put after the fixed keys, so a matching key such as INTENT_TYPE is replaced
        // by the entry's String value.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        TrinketStateService2.enqueueWorking(activity, intent);
    }

    @Override
    public void execute(Activity activity) {

    }
}
