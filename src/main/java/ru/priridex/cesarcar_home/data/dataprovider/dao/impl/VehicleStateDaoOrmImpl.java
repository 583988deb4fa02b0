/*
 * Storage for VehicleState rows; BaseDao provides every operation and reads VehicleState from this
 * subclass's type argument to reach the table.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.response.VehicleState;

public class VehicleStateDaoOrmImpl extends BaseDao<VehicleState> {

    public VehicleStateDaoOrmImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
