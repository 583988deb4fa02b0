package ru.priridex.cesar.home.model.detectors

data class LessGeneralDetectors(
    val roomName: String,
    val sensorType: String,
    val tempValue: Int?
) {
    // Compares field values only; the other object is expected to be a LessGeneralDetectors
    override fun equals(other: Any?): Boolean {
        // A null or non-LessGeneralDetectors argument is never equal.
        if (other !is LessGeneralDetectors) return false
        // Uses the same three fields as the generated hashCode.
        return roomName == other.roomName && sensorType == other.sensorType && tempValue == other.tempValue
    }
}
