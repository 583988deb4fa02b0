/*
 * Storage for TrinketStateCommand rows; BaseDao does all the work and picks the entity class from
 * the generic type in the extends clause.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;

public class TrinketStateCommandDaoImp extends BaseDao<TrinketStateCommand> {
    public TrinketStateCommandDaoImp(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }
}
