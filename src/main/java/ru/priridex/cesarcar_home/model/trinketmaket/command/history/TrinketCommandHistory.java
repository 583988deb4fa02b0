/*
 * Declares what every trinket command object must offer: its command name and matching state
 * command, whether it is still in progress for a trinket, the texts shown for its action, intents
 * reporting progress and errors, and creating and updating its local history entry.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.history;

import android.content.Context;

import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;

public interface TrinketCommandHistory {
    TrinketStateCommand commandForOperation();

    boolean isCommandInProgress(long trinketId, Context context);

    void processErrorMessage(String errorMessage, long trinketId, Context context);

    String commandName();

    void createHistoryItem(Context context);

    String actionStringForStatusIntent(Context context);

    String actionStringForHistoryItem(Context context);

    /**
     * Each update method gets the stored history item and the latest trinket state to write into
     * it.
     */
    void updateHistoryItemForProgress(HistoryItem item, TrinketState currentState, Context context);

    void updateHistoryItemForSuccess(HistoryItem item, TrinketState currentState, Context context);

    void updateHistoryItemForFail(HistoryItem item, TrinketState currentState, Context context);

    void sendIntentError(Context context, String error);

    void sendIntentSetInProgress(Context context, String status);
}
