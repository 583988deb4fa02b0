/*
 * Reads all history items from local storage in sendStartIntent and broadcasts them inside the
 * app; the other steps are empty, return false or return null.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.model.HistoryItem;

public class TrinketCommandGetAllHistory implements TrinketCommand
{
    @Override
    public void proccesCommand(Context context)
    {

    }

    @Override
    public void proccesToLocalStorage(Context context)
    {

    }

    @Override
    public void proccesHistory(Context context)
    {

    }

    @Override
    public boolean sendResultIntent(Context context)
    {
        return false;
    }

    @Override
    public boolean sendStartIntent(Context context)
    {
        Intent intent = new Intent("com.cesar.home.subaruconnect.dataprovider.getallhistory");

        ArrayList<HistoryItem> historyItems = (ArrayList<HistoryItem>) DataProvider.getInstance(context).createLocalService(context).getHistoryItems();
        // The items are copied into a fresh ArrayList, so the intent does not hold the list object
        // the service returned.
        if (historyItems != null) historyItems = new ArrayList<>(historyItems);

        // The extra is attached only for a non-empty list; otherwise the intent is still broadcast
        // without it, so receivers must handle a missing extra.
        if(historyItems != null && historyItems.size() > 0)
        {
            intent.putParcelableArrayListExtra("ALL_HISTORY_EXTRA", historyItems);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return false;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return null;
    }
}
