/*
 * Gson fills this reply from the JSON keys status and message; callers check isStatus for success
 * and can read getMessage for the server's text.
 */
package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Server reply to adding, removing, editing or toggling an autostart schedule entry.
 */
public class EditScheduleOperationResult {

    /**
     * A reply without a "status" key leaves the Java default false, so it reads as failure.
     */
    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    public EditScheduleOperationResult() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
