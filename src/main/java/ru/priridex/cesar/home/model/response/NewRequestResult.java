package ru.priridex.cesar.home.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the newer API: a success flag, an HTTP-like status code and the payload of type T.
 */
public class NewRequestResult<T> {

    @SerializedName("success")
    public boolean success;

    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public T data;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
