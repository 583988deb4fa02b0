/*
 * Single no-argument hook; CallBackAction calls it before queuing its command.
 */
package ru.priridex.cesarcar_home.model.action;

public interface SimpleEventCallback {
    void onEvent();
}
