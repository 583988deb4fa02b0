/*
 * Overall state string plus integer states by key, both empty by default.
 */
package ru.priridex.cesar.home.model.response

data class AllStateResponce(
    var stateAll: String = "",
    var state: Map<String, Int> = emptyMap()
)
