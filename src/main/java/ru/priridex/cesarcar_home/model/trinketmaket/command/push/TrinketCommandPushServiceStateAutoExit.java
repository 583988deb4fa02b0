/*
 * Handles a push saying service mode ended on its own. The constructor forces the push's
 * serviceState to false, so the inherited processing records the service as off unless the command
 * options supply a state. updateHistory is overridden to create one new history item instead of
 * updating an existing one.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.push;

import java.util.Date;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.PushBody;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;

public class TrinketCommandPushServiceStateAutoExit extends TrinketCommandPushServiceState {

    /**
     * Cached so that repeated updateHistory calls return the same item instead of saving another
     * row.
     */
    private HistoryItem newHistoryItem = null;

    public TrinketCommandPushServiceStateAutoExit(PushBody pushBody) {
        super(pushBody);
        // This changes the caller's PushBody before proccesCommand reads it.
        pushBody.setServiceState(false);

    }

    @Override
    public HistoryItem updateHistory(PushBody pushBody) {
        if (newHistoryItem != null)
            return newHistoryItem;

        // Relies on the context field that proccesCommand has already set.
        setupLocalService(context);
        newHistoryItem = new HistoryItem();
        // -1 marks an item that no sent command triggered, so no command ID can match it.
        newHistoryItem.setCmdId(-1L);
        newHistoryItem.setCommandCode(commandName());
        newHistoryItem.setAction(context.getString(R.string.service_off));
        newHistoryItem.setTrinketID(pushBody.getID());
        TrinketState currentState = this.currentState;
        if (currentState != null) {
            newHistoryItem.setServiceStateFrom(currentState.getServiceStateFrom());
            newHistoryItem.setServiceStateUntil(currentState.getServiceStateUntil());
        }
        newHistoryItem.setStatus(1);
        newHistoryItem.setDate(new Date().getTime());
        newHistoryItem.setLastUpdate(newHistoryItem.getDate());
        long newID = localService.saveHistoryItem(newHistoryItem);

        newHistoryItem = localService.getHistoryItem(newID);
        if (currentState != null) {
            // Points the "ServiceState" command at the new item and saves the link by saving the
            // whole state.
            TrinketStateCommand trinketStateCommand = currentState.commandForName(commandName());
            if (trinketStateCommand != null) {
                trinketStateCommand.setLastHistoryID(newHistoryItem.getId());
                localService.saveTrinketState(this.currentState);
            }
        }
        // With service disabled this usually adds the "was in service" row. The row is deleted and
        // re-saved, then saved again below.
        updateHistoryItemForProgress(newHistoryItem, this.currentState, context);

        localService.saveHistoryItem(newHistoryItem);

        return newHistoryItem;
    }
}
