/*
 * Storage for TrinketState rows, relying wholly on BaseDao, which reads TrinketState from the type
 * argument to get its ORMLite Dao.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.response.TrinketState;

public class TrinketStateDaoOrmImp extends BaseDao<TrinketState> {
    public TrinketStateDaoOrmImp(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }
}
