/*
 * Contract for on-device storage of offices, auto-start records, history items and trinket states
 * with their commands. Records are fetched and deleted by long id. Where saves return a long, that
 * value is the stored record's id.
 */
package ru.priridex.cesarcar_home.data.dataprovider.service;

import java.util.List;

import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;

/**
 * Implemented by LocalServiceImpl over one DAO per record type.
 */
public interface LocalService {
    List<OfficeItem> getOffices();
    void deleteAutoStartRecord(long id);
    OfficeItem getOffice(long id);
    void deleteTrinketStates(List<TrinketState> trinketStates);
    long saveHistoryItem(HistoryItem historyItem);
    List<AutoStartRecord> getAutoStartRecords();
    void saveTrinketStateCommand(TrinketStateCommand tsc);
    void saveOffices(List<OfficeItem> items);
    long saveAutoStartRecord(AutoStartRecord autoStartRecord);
    TrinketState getTrinketState(long id);
    HistoryItem getHistoryItem(long id);
    void updateAutoStartRecord(AutoStartRecord autoStartRecord);
    List<TrinketState> getTrinketStates();
    void saveTrinketState(TrinketState trinketState);
    List<HistoryItem> getHistoryItems();
    void updateTrinketState(TrinketState savedTrinketState);
    void deleteHistoryItem(long id);
    /**
     * Removes the given commands both from trinketState's own list and from storage.
     */
    void removeTrinketStateCommands(List<TrinketStateCommand> trinketStateCommandList, TrinketState trinketState);
}
