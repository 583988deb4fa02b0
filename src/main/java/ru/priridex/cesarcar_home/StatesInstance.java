package ru.priridex.cesarcar_home;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.response.TrinketState;

/**
 * Класс, хранящий состояния брелоков и записи автозапуска.
 * При получении состояния брелока и входа в статусе, пихаем в переменные ниже
 * @see TrinketState
 * @see AutoStartRecord
 */
public class StatesInstance {
    public static StatesInstance instance;
    public ArrayList<TrinketState> trinketStates;
    public ArrayList<AutoStartRecord> autoStartRecords;

    /**
     * Created on the first call. Synchronization makes concurrent first calls share one instance.
     */
    public static synchronized StatesInstance getInstance(){
        if (instance == null)
            instance = new StatesInstance();
        return instance;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public ArrayList<AutoStartRecord> getAutoStartRecords() {
        return autoStartRecords;
    }

    /**
     * По полученному trinketId возвращает входы для брелока,
     * сформированные в одном типе.
     * @param trinketId
     * @return
     */
    public ArrayList<AutoStartRecord> getAutoStartRecordsForTrinket(long trinketId){
        // Always a new list. It is empty when no records were set or none match. Trinket IDs are
        // compared as long values.
        ArrayList<AutoStartRecord> result = new ArrayList<>();
        if (autoStartRecords != null)
            for (AutoStartRecord record: autoStartRecords){
                if (record.getTrinketId() == trinketId) {
                    result.add(record);
                }
            }
        return result;
    }

    public ArrayList<TrinketState> getTrinketStates() {
        return trinketStates;
    }

    public void setAutoStartRecords(ArrayList<AutoStartRecord> autoStartRecords) {
        this.autoStartRecords = autoStartRecords;
    }

    public void setTrinketStates(ArrayList<TrinketState> trinketStates) {
        this.trinketStates = trinketStates;
    }
}
