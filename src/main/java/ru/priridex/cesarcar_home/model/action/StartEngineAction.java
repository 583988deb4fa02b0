/*
 * Executable that queues the engine history command for one trinket with TrinketStateService2 and
 * copies any stored extras into the Intent. The two execute variants build the same Intent and
 * differ only in the Activity used as context: the one passed in or the stored one. The class is
 * also Parcelable, but it writes only id and extras, so an instance rebuilt from a Parcel holds no
 * Activity.
 */
package ru.priridex.cesarcar_home.model.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.service.TrinketStateService2;

public class StartEngineAction implements Executable, Parcelable {
    private Activity activity;
    private long id;
    private HashMap<String, String> extras;

    public StartEngineAction(Activity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void additionalExtra(HashMap<String, String> extras) {
        // Keeps the caller's map by reference. Its contents at execute time are what get sent.
        this.extras = extras;
    }

    @Override
    public void execute(Activity activity) {
        Intent intent = new Intent(activity, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        intent.putExtra("TRINKET_ID", id);
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_ENGINE.toString());
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        TrinketStateService2.enqueueWorking(activity, intent);
    }

    @Override
    public void execute() {
        Intent intent = new Intent(activity, TrinketStateService2.class);
        intent.putExtra("INTENT_TYPE", "INTENT_TYPE_COMMAND");
        intent.putExtra("TRINKET_ID", id);
        intent.putExtra("TRINKET_CMD_TYPE",
                DataProvider.TrinketCommandType.TRINKET_CMD_HISTORY_ENGINE.toString());
        // Extras go in after the fixed keys, so an entry with the same name as a fixed key
        // replaces it with a String.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        TrinketStateService2.enqueueWorking(activity, intent);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id and then extras, and the Parcel constructor reads them back in that order. A
        // null extras map is written as a marker and reads back as null.
        dest.writeLong(this.id);
        dest.writeMap(this.extras);
    }

    /**
     * Restores only id and extras, so activity stays null after unparcelling.
     */
    public StartEngineAction(Parcel in) {
        this.id = in.readLong();
        this.extras = in.readHashMap(String.class.getClassLoader());
    }

    /**
     * Lets Parcel and Bundle rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<StartEngineAction> CREATOR = new Parcelable.Creator<StartEngineAction>() {
        @Override
        public StartEngineAction createFromParcel(Parcel source) {
            return new StartEngineAction(source);
        }

        @Override
        public StartEngineAction[] newArray(int size) {
            return new StartEngineAction[size];
        }
    };
}
