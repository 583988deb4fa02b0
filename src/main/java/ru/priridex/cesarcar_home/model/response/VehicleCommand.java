/*
 * Maps one vehicle command from the server's JSON and stores it as a row in the VehicleCommands
 * table. Jackson and Gson take different paths for the activation field: Gson fills the raw
 * activeState string, while Jackson turns "ActivState" into the stored boolean state through
 * setState(String). isState reads the raw string when it is set and falls back to the stored flag
 * otherwise. setParent links the command to its owning Vehicle.
 */
package ru.priridex.cesarcar_home.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.priridex.cesarcar_home.data.dataprovider.dao.Node;
import ru.priridex.cesarcar_home.model.Identifiable;

@DatabaseTable(tableName = "VehicleCommands")
public class VehicleCommand implements Identifiable, Node<Object>{

    /**
     * Both JSON libraries read "CmdCode" into this field, and it is stored as a plain column.
     */
    @JsonProperty("CmdCode")
    @SerializedName("CmdCode")
    @DatabaseField
    private String commandCode;

    /**
     * The vehicle is stored as a foreign key, and foreignAutoRefresh makes ORMLite load the
     * referenced Vehicle whenever this command is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Vehicle vehicle;

    /**
     * The database assigns the id on insert, so a value set before saving is not used as the key.
     */
    @SerializedName("id")
    @DatabaseField(generatedId = true)
    private long id;

    @JsonProperty("BtnNo")
    @SerializedName("BtnNo")
    @DatabaseField
    private int buttonNumber;

    /**
     * This field is not a database column, so rows read back from the table have it null and
     * isState falls back to state.
     */
    @SerializedName("ActivState")
    private String activeState;

    /**
     * This is the persisted form of the activation flag, written by either setState overload.
     */
    @DatabaseField
    private boolean state;


    public String getCommandCode() {
        return commandCode;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    @Override
    public long getId() {
        return id;
    }

    public int getButtonNumber() {
        return buttonNumber;
    }

    public String getActiveState() {
        return activeState;
    }

    /**
     * When activeState is set, the result comes from it and is true for "Activ" or "Inversion".
     * If activeState is null, as on a row loaded from the table, the stored state flag is used.
     */
    public boolean isState() {
        if (activeState == null) {
            return state;
        }
        return activeState.equals("Activ") || activeState.equals("Inversion");
    }

    /**
     * Jackson routes "ActivState" here. "Activ" or "Inversion" gives true. A
     * null value throws.
     */
    @JsonProperty("ActivState")
    public void setState(String state) {
        this.state = state.equals("Activ") || state.equals("Inversion");
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Only a Vehicle instance is accepted, so any other object, including null, leaves the current
     * vehicle unchanged.
     */
    @Override
    public void setParent(Object obj) {
        if (obj instanceof Vehicle) {
            vehicle = (Vehicle) obj;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setButtonNumber(int buttonNumber) {
        this.buttonNumber = buttonNumber;
    }

    public void setActiveState(String activeState) {
        this.activeState = activeState;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
