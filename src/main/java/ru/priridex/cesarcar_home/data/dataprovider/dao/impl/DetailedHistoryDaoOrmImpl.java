/*
 * Storage for DetailedHistoryItem rows with no added behaviour; BaseDao finds the entity class
 * from the type argument in the extends clause.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;

public class DetailedHistoryDaoOrmImpl extends BaseDao<DetailedHistoryItem> {

    public DetailedHistoryDaoOrmImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
