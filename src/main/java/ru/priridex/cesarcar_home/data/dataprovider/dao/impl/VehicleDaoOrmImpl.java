/*
 * Storage for Vehicle rows; BaseDao supplies all operations and resolves Vehicle from the extends
 * clause to look up its table.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.response.Vehicle;

public class VehicleDaoOrmImpl extends BaseDao<Vehicle> {

    public VehicleDaoOrmImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
