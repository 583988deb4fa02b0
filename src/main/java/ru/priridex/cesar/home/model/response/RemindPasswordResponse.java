package ru.priridex.cesar.home.model.response;

/**
 * Reply of the password reminder: "success" and the server's "message".
 */
public class RemindPasswordResponse extends RequestResult<String> {
}
