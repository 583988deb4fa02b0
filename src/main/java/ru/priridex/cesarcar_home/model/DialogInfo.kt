/*
 * Dialog texts for the title, description and two buttons, plus a callback.
 */
package ru.priridex.cesarcar_home.model

data class DialogInfo(
    val title: String,
    val description: String,
    val okButton: String,
    val cancelButton: String,
    val action: (() -> Unit)
)
