/*
 * Groups room-and-sensor detector views under one section number and name.
 */
package ru.priridex.cesar.home.model.detectors

data class SectionDetectors(
    val sectionNumber: Int,
    val sectionName: String,
    val listDetectors: List<LessGeneralDetectors>
)
