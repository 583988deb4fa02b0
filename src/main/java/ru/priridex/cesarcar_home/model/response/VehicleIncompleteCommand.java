/*
 * Describes a pending command attached to a VehicleState, stored in the VehicleIncompleteCommands
 * table and read by Jackson from "cmdCode" and "cmdOptions". The natural ordering puts door and
 * engine-start commands ahead of all other codes, so sorting a list of these commands moves those
 * codes to the front.
 */
package ru.priridex.cesarcar_home.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.priridex.cesarcar_home.data.dataprovider.dao.Node;
import ru.priridex.cesarcar_home.model.Identifiable;

@DatabaseTable(tableName = "VehicleIncompleteCommands")
public class VehicleIncompleteCommand implements Identifiable, Node<Object>, Comparable<VehicleIncompleteCommand> {

    @JsonProperty("cmdCode")
    @DatabaseField
    private String code;

    /**
     * This foreign field lets ORMLite fill VehicleState.incompleteCommands with every row that
     * points back to that state.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private VehicleState vehicleState;

    @JsonProperty("cmdOptions")
    @DatabaseField
    private String commandOptions;

    @DatabaseField(generatedId = true)
    private long id;


    public String getCode() {
        return code;
    }

    public VehicleState getVehicleState() {
        return vehicleState;
    }

    public String getCommandOptions() {
        return commandOptions;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVehicleState(VehicleState vehicleState) {
        this.vehicleState = vehicleState;
    }

    public void setCommandOptions(String commandOptions) {
        this.commandOptions = commandOptions;
    }

    /**
     * Only a VehicleState instance is attached, and any other argument is ignored.
     */
    @Override
    public void setParent(Object obj) {
        if (obj instanceof VehicleState) {
            vehicleState = (VehicleState) obj;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Three exact codes rank 2 and every other code ranks 1, so the code must not be null.
     */
    private int getPriority(String code) {
        if (code.equals("DoorsOpenClose") || code.equals("Doors") || code.equals("EngineStart")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int compareTo(VehicleIncompleteCommand o) {

        if (getPriority(o.getCode()) > getPriority(code)) {
            return 1;
        } else if (getPriority(o.getCode()) < getPriority(code)) {
            return -1;
        } else {
            return 0;
        }

    }
}
