/*
 * Generic envelope for replies with a "success" flag and a "message" whose type is chosen by T, so
 * one class covers text or structured payloads. Gson must be given the parameterized type,
 * otherwise message is not built as T.
 */
package ru.priridex.cesar.home.model.response;

import com.google.gson.annotations.SerializedName;

public class RequestResult<T> {

    @SerializedName("success")
    public boolean success;

    @SerializedName("message")
    public T message;

    public T getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMessage(T message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
