/*
 * Holds a pin and a balance, both as non-null strings.
 */
package ru.priridex.cesar.home.model.response

data class PinBalanceModel(val pin: String, val balance: String)
