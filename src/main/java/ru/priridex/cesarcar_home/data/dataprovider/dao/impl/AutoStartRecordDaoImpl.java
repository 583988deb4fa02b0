/*
 * Storage for AutoStartRecord rows; all operations come from BaseDao, which reads AutoStartRecord
 * from this class's type argument to find the table.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.impl;

import ru.priridex.cesarcar_home.data.dataprovider.dao.BaseDao;
import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.AutoStartRecord;

public class AutoStartRecordDaoImpl extends BaseDao<AutoStartRecord> {
    public AutoStartRecordDaoImpl(DatabaseCreator databaseCreator) {
        super(databaseCreator);
    }
}
