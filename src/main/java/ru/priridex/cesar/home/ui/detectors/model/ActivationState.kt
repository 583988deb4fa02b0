package ru.priridex.cesar.home.ui.detectors.model

/**
 * State of one activation row: DEF is idle, LOCK blocks it while another row is changing, LOAD
 * shows the progress of its own request.
 */
enum class ActivationState {
    DEF,
    LOCK,
    LOAD
}
