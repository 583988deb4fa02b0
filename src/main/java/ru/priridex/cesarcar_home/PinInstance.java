/*
 * Holds one shared, lazily created instance whose pin list stays null until setPins stores the
 * caller's list.
 */
package ru.priridex.cesarcar_home;

import java.util.ArrayList;

import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;

public class PinInstance {
    public static PinInstance instance;
    public ArrayList<Pin> pins;

    public static synchronized PinInstance getInstance(){
        if (instance == null)
            instance = new PinInstance();
        return instance;
    }

    public void setPins(ArrayList<Pin> pins) {
        this.pins = pins;
    }
}
