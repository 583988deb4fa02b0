/*
 * Storage for HistoryItem rows; the type argument after BaseDao is what selects the table, so the
 * constructor only forwards the helper.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.HistoryItem;

public class HistoryDaoImpl extends BaseDao<HistoryItem> {

    public HistoryDaoImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
