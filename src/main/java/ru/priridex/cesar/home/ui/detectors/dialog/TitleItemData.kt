/*
 * A section header row in the list that holds only its display text.
 */
package ru.priridex.cesar.home.ui.detectors.dialog

data class TitleItemData(val name: String) : ActivationAdapterItemMarker
