/*
 * Storage for OfficeItem rows, inheriting every operation; the constructor passes the database
 * helper to BaseDao, which resolves OfficeItem by reflection.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.OfficeItem;

public class OfficesDaoOrmImpl extends BaseDao<OfficeItem> {

    public OfficesDaoOrmImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }

}
