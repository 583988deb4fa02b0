/*
 * Pairs a section number with its name; data-class equality compares both values.
 */
package ru.priridex.cesar.home.model.detectors

data class Section(val sectionNumber: Int,val sectionName: String)
