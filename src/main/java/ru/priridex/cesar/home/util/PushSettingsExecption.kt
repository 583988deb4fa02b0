/*
 * Throwable whose message is the pin string given to it.
 */
package ru.priridex.cesar.home.util

class PushSettingsExecption(pin: String) : Throwable(pin)
