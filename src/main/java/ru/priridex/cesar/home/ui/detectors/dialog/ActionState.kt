package ru.priridex.cesar.home.ui.detectors.dialog

/**
 * LOAD while a rename or delete request of the row is running, DEF otherwise.
 */
enum class ActionState {
    DEF,
    LOAD
}
