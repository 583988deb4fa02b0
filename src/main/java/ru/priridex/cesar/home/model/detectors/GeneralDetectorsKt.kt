/*
 * Extension functions copying a GeneralDetectors into its room-and-sensor view or its section
 * number and name.
 */
@file:JvmName("GeneralDetectorsKt")

package ru.priridex.cesar.home.model.detectors

fun GeneralDetectors.toLessGeneralDetectors() =
    LessGeneralDetectors(roomName = this.roomName, sensorType = this.sensorType, tempValue = this.tempValue)

fun GeneralDetectors.toSection() =
    Section(sectionNumber = this.sectionNumber, sectionName = this.sectionName)
