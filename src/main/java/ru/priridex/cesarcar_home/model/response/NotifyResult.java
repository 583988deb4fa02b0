package ru.priridex.cesarcar_home.model.response;

/**
 * Reply to the push receipt and reserve push calls. Callers only check that the call went through,
 * so no fields are read.
 */
public class NotifyResult {

    public NotifyResult() {
    }
}
