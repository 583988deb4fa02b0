/*
 * Plain value holder for the three strings each tracked event carries.
 */
package ru.priridex.cesar.home.firebase

data class FirebaseTrackerModel(val action: String,
                                val category: String,
                                val label: String)
