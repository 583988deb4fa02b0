package ru.priridex.cesar.home.ui.detectors.dialog

/**
 * LOCK shows the name read-only, EDITABLE lets the user change it.
 */
enum class RowState {
    LOCK,
    EDITABLE
}
