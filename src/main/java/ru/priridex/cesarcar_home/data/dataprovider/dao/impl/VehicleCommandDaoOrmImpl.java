/*
 * Storage for VehicleCommand rows; every method is inherited, and the type argument tells BaseDao
 * which ORMLite Dao to request.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.response.VehicleCommand;

public class VehicleCommandDaoOrmImpl extends BaseDao<VehicleCommand> {

    public VehicleCommandDaoOrmImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
