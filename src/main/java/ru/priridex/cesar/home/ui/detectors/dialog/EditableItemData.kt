/*
 * One editable output row: id and type are fixed, name and slider flag can change, and each row
 * starts locked.
 */
package ru.priridex.cesar.home.ui.detectors.dialog

data class EditableItemData(
    val id: String,
    var userOutName: String,
    var isSlider: Boolean,
    val outType: RowType,
    var state: RowState = RowState.LOCK,
    var loadState: ActionState = ActionState.DEF
) : ActivationAdapterItemMarker
