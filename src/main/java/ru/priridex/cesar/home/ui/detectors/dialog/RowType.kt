package ru.priridex.cesar.home.ui.detectors.dialog

/**
 * ADDOUT is an output already added by the user (renamable and deletable), REMAINOUT one that can
 * still be added.
 */
enum class RowType {
    ADDOUT,
    REMAINOUT
}
