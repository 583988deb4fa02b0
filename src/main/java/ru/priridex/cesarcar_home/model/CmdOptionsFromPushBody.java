package ru.priridex.cesarcar_home.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Command options carried as a JSON string inside a service-state push. until is
 * "MM/dd/yyyy HH:mm" in UTC and state is the requested service mode.
 */
public class CmdOptionsFromPushBody {

    @JsonProperty("until")
    private String until;

    @JsonProperty("state")
    private boolean state;

    public CmdOptionsFromPushBody() {
    }

    public String getUntil() {
        return until;
    }

    public void setUntil(String until) {
        this.until = until;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
