/*
 * Loads the history events stored in Realm for one pin within a date range, newest first, and maps
 * each into a HistoryItemModelV2 with its datetime as epoch milliseconds. The pin is fixed at
 * construction and the caller owns the Realm instance.
 */
package ru.priridex.cesar.home.util;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priridex.cesar.home.db.realm.model.HistoryModelRealm;
import ru.priridex.cesar.home.db.realm.model.PinModelRealm;
import ru.priridex.cesar.home.model.DateRange;
import ru.priridex.cesar.home.model.HistoryItemModelV2;

public class HistoryLoader {
    private final String TAG = HistoryLoader.class.getSimpleName();
    private String pin;

    public Realm mRealm;

    public HistoryLoader(PinModelRealm pinModel, Realm realm) {
        pin = pinModel.getPin();
        mRealm = realm;
    }

    public List<HistoryItemModelV2> getData(DateRange dateRange) {
        List<HistoryItemModelV2> data = new ArrayList<>();
        RealmResults<HistoryModelRealm> events = getEvents(dateRange.getFromDate(), dateRange.getToDate());
        for (HistoryModelRealm eventModelRealm: events) {
            data.add(new HistoryItemModelV2(
                    eventModelRealm.getTitle(),
                    eventModelRealm.getStoryType(),
                    eventModelRealm.getDatetime().getTime(),
                    eventModelRealm.getSection(),
                    eventModelRealm.getText()));
        }
        return data;
    }

    /**
     * Both bounds are inclusive, so from equal to to returns only events at that exact instant. As
     * with cameras, the pin filter is a substring match, so records whose pin field merely
     * contains this pin are returned too.
     */
    public RealmResults<HistoryModelRealm> getEvents(Date from, Date to) {
        return mRealm.where(HistoryModelRealm.class)
                .contains(HistoryModelRealm.PIN_FIELD, pin)
                .greaterThanOrEqualTo("datetime", from)
                .lessThanOrEqualTo("datetime", to)
                .sort("datetime", Sort.DESCENDING)
                .findAll();
    }
}
