/*
 * Mutable data holder pairing a Long time with an Int speed.
 */
package ru.priridex.cesar.home.util

data class Request(
        var time: Long,
        var speed: Int
)
