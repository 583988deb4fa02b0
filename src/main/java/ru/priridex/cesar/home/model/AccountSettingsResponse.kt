/*
 * Gson model reading accountSettings as a map, so any number of keys parse.
 */
package ru.priridex.cesar.home.model

data class AccountSettingsResponse(
    val accountSettings: Map<String, AccountSettings>
)
