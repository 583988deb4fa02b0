/*
 * Storage for VehicleIncompleteCommand rows; the class only fixes BaseDao's type argument, which
 * BaseDao reads by reflection to obtain the matching ORMLite Dao.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.response.VehicleIncompleteCommand;

public class VehicleIncompleteCommandDaoOrmImpl extends BaseDao<VehicleIncompleteCommand> {

    public VehicleIncompleteCommandDaoOrmImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
