package ru.priridex.cesarcar_home.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of the "VehicleInfo" table. Only its id is used.
 */
@DatabaseTable(tableName = "VehicleInfo")
public class VehicleInfo implements Identifiable {

    @DatabaseField(generatedId = true)
    private long id;

    public VehicleInfo() { } //без конструктора не работает ORMLite

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
