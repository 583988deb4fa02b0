/*
 * Opens the app's SQLite database through ORMLite and defines its schema. The helper builds the
 * tables on first creation and, when the version number rises, drops every table and builds them
 * again, so stored rows are discarded on upgrade. BaseDao takes its Dao objects and connection
 * source from this helper, and an entity class gets a table only if it appears in both lists
 * below.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.priridex.cesarcar_home.model.AutoStartRecord;
import ru.priridex.cesarcar_home.model.DetailedHistoryItem;
import ru.priridex.cesarcar_home.model.HistoryItem;
import ru.priridex.cesarcar_home.model.OfficeItem;
import ru.priridex.cesarcar_home.model.VehicleInfo;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.TrinketStateCommand;
import ru.priridex.cesarcar_home.model.response.Vehicle;
import ru.priridex.cesarcar_home.model.response.VehicleCommand;
import ru.priridex.cesarcar_home.model.response.VehicleIncompleteCommand;
import ru.priridex.cesarcar_home.model.response.VehicleState;

public class DatabaseCreator extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "cesarcar.db";
    /**
     * Raising this number makes the helper call onUpgrade on the next open of an existing
     * database.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseCreator(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            createTables(connectionSource);
        } catch (SQLException e) {
            // Rethrown unchecked since the overridden method cannot declare SQLException, so a
            // failed schema build stops the open rather than being ignored.
            throw new RuntimeException("Unable to create database tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Drop then recreate: no rows are migrated, whatever oldVersion and newVersion are.
            dropTables(connectionSource);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            String message = "Unable to upgrade database from version " + oldVersion + " to new " + newVersion;
            throw new RuntimeException(message, e);
        }

    }

    /**
     * TableUtils.createTable issues a plain CREATE TABLE, so this must run only on a database
     * without these tables; a table that already exists makes it throw.
     */
    public final void createTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.createTable(connectionSource, VehicleIncompleteCommand.class);
        TableUtils.createTable(connectionSource, VehicleState.class);
        TableUtils.createTable(connectionSource, VehicleCommand.class);
        TableUtils.createTable(connectionSource, Vehicle.class);
        TableUtils.createTable(connectionSource, OfficeItem.class);
        TableUtils.createTable(connectionSource, AutoStartRecord.class);
        TableUtils.createTable(connectionSource, DetailedHistoryItem.class);
        TableUtils.createTable(connectionSource, HistoryItem.class);
        TableUtils.createTable(connectionSource, TrinketState.class);
        TableUtils.createTable(connectionSource, TrinketStateCommand.class);
        TableUtils.createTable(connectionSource, VehicleInfo.class);
    }

    public final void dropTables(ConnectionSource connectionSource) throws SQLException {
        // The true flag ignores errors, so a table that is missing does not stop the remaining
        // drops.
        TableUtils.dropTable(connectionSource, VehicleIncompleteCommand.class, true);
        TableUtils.dropTable(connectionSource, VehicleState.class, true);
        TableUtils.dropTable(connectionSource, VehicleCommand.class, true);
        TableUtils.dropTable(connectionSource, Vehicle.class, true);
        TableUtils.dropTable(connectionSource, OfficeItem.class, true);
        TableUtils.dropTable(connectionSource, AutoStartRecord.class, true);
        TableUtils.dropTable(connectionSource, DetailedHistoryItem.class, true);
        TableUtils.dropTable(connectionSource, HistoryItem.class, true);
        TableUtils.dropTable(connectionSource, TrinketState.class, true);
        TableUtils.dropTable(connectionSource, TrinketStateCommand.class, true);
        TableUtils.dropTable(connectionSource, VehicleInfo.class, true);
    }

}
