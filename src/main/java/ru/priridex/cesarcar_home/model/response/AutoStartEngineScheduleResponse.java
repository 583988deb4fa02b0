package ru.priridex.cesarcar_home.model.response;

/**
 * One autostart schedule entry as listed by the server. The list is only used to decide whether the
 * local records are refreshed, so no fields are read.
 */
public class AutoStartEngineScheduleResponse {

    public AutoStartEngineScheduleResponse() {
    }
}
