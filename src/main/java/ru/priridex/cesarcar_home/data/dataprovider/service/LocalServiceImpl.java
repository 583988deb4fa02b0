/*
 * Implements LocalService by delegating to DAOs that the constructor builds on one shared
 * DatabaseCreator. Most methods call one DAO. Saving a history item or trinket state also writes
 * its child records. saveOffices replaces the whole office table and works with PreferencesService
 * so that the chosen contact center follows its office to the new id. deleteHistoryItem and
 * removeTrinketStateCommands scan records in memory to find which ones to delete.
 */
package ru.priridex.cesarcar_home.data.dataprovider.service;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.dao.ObjectDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.AutoStartRecordDaoImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.DetailedHistoryDaoOrmImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.HistoryDaoImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.OfficesDaoOrmImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.TrinketStateCommandDaoImp;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.TrinketStateDaoOrmImp;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.VehicleCommandDaoOrmImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.VehicleDaoOrmImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.VehicleIncompleteCommandDaoOrmImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.VehicleInfoDaoOrmImpl;
import ru.priridex.cesarcar_home.data.dataprovider.dao.impl.VehicleStateDaoOrmImpl;
import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.VehicleInfo;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.model.response.VehicleIncompleteCommand;
import ru.priridex.cesarcar_home.model.response.VehicleState;

public class LocalServiceImpl implements LocalService {
    public ObjectDao<VehicleIncompleteCommand> vehicleIncompleteCommandDao;
    public ObjectDao<VehicleState> vehicleStateDao;
    public ObjectDao<?> vehicleCommandDao;
    public ObjectDao<Vehicle> vehicleDao;
    public ObjectDao<VehicleInfo> vehicleInfoDao;
    public ObjectDao<OfficeItem> officesDao;
    public ObjectDao<AutoStartRecord> autoStartRecordDao;
    public ObjectDao<DetailedHistoryItem> detailedHistoryDao;
    public ObjectDao<HistoryItem> historyDao;
    public ObjectDao<TrinketState> trinketStateDao;
    public ObjectDao<TrinketStateCommand> trinketStateCommandDao;
    public Context context;

    public LocalServiceImpl(Context context) {
        // All DAOs share this one creator, so they work against the same database.
        DatabaseCreator dbCreator = new DatabaseCreator(context);
        this.context = context;
        vehicleIncompleteCommandDao = new VehicleIncompleteCommandDaoOrmImpl(dbCreator);
        vehicleStateDao = new VehicleStateDaoOrmImpl(dbCreator);
        vehicleCommandDao = new VehicleCommandDaoOrmImpl(dbCreator);
        vehicleDao = new VehicleDaoOrmImpl(dbCreator);
        vehicleInfoDao = new VehicleInfoDaoOrmImpl(dbCreator);
        officesDao = new OfficesDaoOrmImpl(dbCreator);
        autoStartRecordDao = new AutoStartRecordDaoImpl(dbCreator);
        detailedHistoryDao = new DetailedHistoryDaoOrmImpl(dbCreator);
        historyDao = new HistoryDaoImpl(dbCreator);
        trinketStateDao = new TrinketStateDaoOrmImp(dbCreator);
        trinketStateCommandDao = new TrinketStateCommandDaoImp(dbCreator);
    }

    @Override
    public List<OfficeItem> getOffices() {
        return officesDao.getAll();
    }

    @Override
    public void deleteAutoStartRecord(long id) {
        autoStartRecordDao.delete(id);
    }

    @Override
    public OfficeItem getOffice(long id) {
        return officesDao.getById(id);
    }

    @Override
    public void deleteTrinketStates(List<TrinketState> trinketStates) {
        // A null or empty list does nothing; otherwise each state is deleted by its id.
        if (trinketStates != null && trinketStates.size() > 0) {
            for (TrinketState trinketState : trinketStates) {
                trinketStateDao.delete(trinketState.getId());
            }
        }
    }

    @Override
    public long saveHistoryItem(HistoryItem historyItem) {
        // Each detailed field is written through update2 before the parent is saved; the return
        // value is the id from historyDao.save.
        if (historyItem.getFields() != null) {
            for (DetailedHistoryItem detailedHistoryItem : historyItem.getFields()) {
                detailedHistoryDao.update2(detailedHistoryItem);
            }
        }
        long result = historyDao.save(historyItem);
        return result;
    }

    @Override
    public List<AutoStartRecord> getAutoStartRecords() {
        return autoStartRecordDao.getAll();
    }

    @Override
    public void saveTrinketStateCommand(TrinketStateCommand tsc) {
        trinketStateCommandDao.update2(tsc);
    }

    @Override
    public void saveOffices(List<OfficeItem> items) {
        // The contact center preference holds an office id, and those ids change when the table is
        // rebuilt, so the office is remembered by address plus title and matched after
        // reinsertion.
        PreferencesService preferencesService = DataProvider.getInstance(context)
                .createPreferencesService(context);
        long contactCenterId = preferencesService.getContactCenter();
        String address_title = "";
        // -1 means no contact center is chosen; a stored id with no office is reset to -1.
        if (contactCenterId != -1) {
            if (getOffice(contactCenterId) != null) {
                address_title = getOffice(contactCenterId).getAddress()
                        + getOffice(contactCenterId).getTitle();
            } else {
                //прочитали офис, которого нет в настройках
                //офис был удален в последних обновлениях
                preferencesService.setContactCenter(-1);
            }
        }
        // The old office must be read before this deleteAll, or the lookup above would find
        // nothing.
        officesDao.deleteAll();
        for (OfficeItem item : items) {
            long officesDaoNewId = officesDao.save(item);
            // An empty key means nothing to match. If several new offices share the same address
            // and title, the last one saved becomes the contact center.
            if (!address_title.equals("") && address_title.equals(item.getAddress() + item.getTitle())) {
                preferencesService.setContactCenter(officesDaoNewId);
            }
        }
    }

    @Override
    public long saveAutoStartRecord(AutoStartRecord autoStartRecord) {
        return autoStartRecordDao.save(autoStartRecord);
    }

    @Override
    public TrinketState getTrinketState(long id) {
        return trinketStateDao.getById(id);
    }

    @Override
    public HistoryItem getHistoryItem(long id) {
        return historyDao.getById(id);
    }

    @Override
    public void updateAutoStartRecord(AutoStartRecord autoStartRecord) {
        autoStartRecordDao.update2(autoStartRecord);
    }

    @Override
    public List<TrinketState> getTrinketStates() {
        return trinketStateDao.getAll();
    }

    @Override
    public void saveTrinketState(TrinketState trinketState) {
        trinketStateDao.update2(trinketState);
        // The command list must not be null; each command is written after its state.
        for (TrinketStateCommand tsc : trinketState.getCommands()) {
            trinketStateCommandDao.update2(tsc);
        }
    }

    @Override
    public List<HistoryItem> getHistoryItems() {
        // Passes the date field and a limit of 10 to getLast.
        return historyDao.getLast("date", 10);
    }

    @Override
    public void updateTrinketState(TrinketState trinketState) {
        // Uses save, while saveTrinketState uses update2.
        trinketStateDao.save(trinketState);
    }

    @Override
    public void deleteHistoryItem(long id) {
        // Loads every detailed item and deletes only those whose parent has this id; items with no
        // parent are skipped.
        List<DetailedHistoryItem> all = detailedHistoryDao.getAll();
        if (all != null) {
            for (DetailedHistoryItem detailedHistoryItem : all) {
                if (detailedHistoryItem.getHistoryItem() != null) {
                    if (detailedHistoryItem.getHistoryItem().getId() == id) {
                        detailedHistoryDao.delete(detailedHistoryItem.getId());
                    }
                }
            }
        }
    }

    @Override
    public void removeTrinketStateCommands(List<TrinketStateCommand> trinketStateCommandList, TrinketState trinketState) {
        // A null or empty list returns before trinketState is touched.
        if (trinketStateCommandList == null || trinketStateCommandList.size() == 0) {
            return;
        }
        // removeAll matches commands by equals. The loop below also drops any remaining command
        // with the same command code, even where equals differs.
        trinketState.getCommands().removeAll(trinketStateCommandList);
        for (TrinketStateCommand trinketStateCommand : trinketStateCommandList){

            // Iterator.remove is needed here, because removing through the list while looping over
            // it throws ConcurrentModificationException.
            for (Iterator<TrinketStateCommand> it = trinketState.getCommands().iterator(); it.hasNext(); ) {
                TrinketStateCommand command = it.next();
                if (command.getCmdCode().equals(trinketStateCommand.getCmdCode())) {
                    it.remove();
                }
            }

            // Each given command is then deleted from storage by its id.
            trinketStateCommandDao.delete(trinketStateCommand.getId());
        }
    }

}
