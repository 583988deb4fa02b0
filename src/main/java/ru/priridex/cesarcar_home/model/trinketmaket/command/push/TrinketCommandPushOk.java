/*
 * Carries a trinket id and a command code. When processed, it only asks the remote service to run
 * its ownership check with them, and it writes no history, storage or broadcast of its own.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command.push;

import android.content.Context;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.trinketmaket.command.TrinketCommand;

public class TrinketCommandPushOk implements TrinketCommand {
    /**
     * The zero and empty defaults are overwritten by the only constructor; the setters can change
     * both before proccesCommand reads them.
     */
    private long trinketId = 0;
    private String cmdCode = "";

    public TrinketCommandPushOk(long trinketId, String cmdCode) {
        this.trinketId = trinketId;
        this.cmdCode = cmdCode;
    }

    public long getTrinketId() {
        return trinketId;
    }

    public void setTrinketId(long trinketId) {
        this.trinketId = trinketId;
    }

    public String getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(String cmdCode) {
        this.cmdCode = cmdCode;
    }

    @Override
    public boolean sendStartIntent(Context context) {
        return true;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return "";
    }

    @Override
    public boolean sendResultIntent(Context context) {
        // Unlike the engine and find-me push commands, this answers true for the result intent and
        // gives an empty rather than null status text.
        return true;
    }

    @Override
    public void proccesCommand(Context context) {
        // The remote service is fetched from DataProvider on every call instead of being kept in a
        // field.
        DataProvider dataProvider = DataProvider.getInstance(context);
        RemoteService remoteService = dataProvider.getRemoteService();
        remoteService.checkVehicleOwnership(trinketId,cmdCode);
    }


    @Override
    public void proccesHistory(Context context) {

    }

    @Override
    public void proccesToLocalStorage(Context context) {

    }
}
