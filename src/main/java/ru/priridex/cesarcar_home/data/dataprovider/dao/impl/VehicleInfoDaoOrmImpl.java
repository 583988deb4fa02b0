/*
 * Storage for VehicleInfo rows; all behaviour is inherited, with the type argument telling BaseDao
 * which entity class and table to use.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.VehicleInfo;

public class VehicleInfoDaoOrmImpl extends BaseDao<VehicleInfo> {

    public VehicleInfoDaoOrmImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
