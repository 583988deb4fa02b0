/*
 * Stores one area record in Realm: its number, name, a numeric global state, an arming permission
 * flag, and the arming request state kept as a States name string. queryStateEnum turns that
 * string back into a States value, and falls back to NONE if it cannot. The is* predicates test
 * that value, and setQueryState writes it.
 */
package ru.priridex.cesar.home.db.realm.model

import androidx.annotation.Keep

import io.realm.RealmObject

@Keep
open class AreaModelRealm : RealmObject() {
    open var number: Long = 0

    /**
     * Defaults to the string "NONE", the name of States.NONE.
     */
    open var name: String = States.NONE.name
        get() {
            return field
        }
        set(value) {
            field = value
        }

    open var queryState: String = States.NONE.name
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Глобальное состояние раздела
     */
    open var state: Int = 0
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Разрешение на установку раздела в следящий режим
     */
    open var securityPermission: Boolean = false
        get() {
            return field
        }


    /**
     * Текущее значение состояния запроса на охрану
     */
    val queryStateEnum: States
        get() =
            try {
                States.fromName(state = queryState)
            } catch (ex: Exception) {
                States.NONE
            }

    fun isError(): Boolean = queryStateEnum == States.ERROR

    fun isSuccess(): Boolean = queryStateEnum == States.COMPLETE

    /**
     * True while an arming, disarming or update request is in progress.
     */
    fun isWaited(): Boolean =
        queryStateEnum == States.ARMING ||
                queryStateEnum == States.DISARMING ||
                queryStateEnum == States.UPDATING

    fun isNone(): Boolean = queryStateEnum == States.NONE

    fun setQueryState(state: States) {
        queryState = state.name
    }

    enum class States {
        NONE,
        ARMING,
        DISARMING,
        ERROR,
        UPDATING,
        COMPLETE
        ;

        companion object {
            /**
             * An empty or unknown name gives NONE rather than throwing, e.g. "arming" gives NONE
             * because valueOf matches names case-sensitively.
             */
            fun fromName(state: String): States {
                return try {
                    if (state.isEmpty()) NONE else valueOf(state)
                } catch (ex: Exception) {
                    NONE
                }
            }
        }

        override fun toString(): String {
            return super.name
        }
    }

    companion object {

        const val AREA_NAME = "areaName"

        const val AREA_NUMBER = "areaNumber"

        const val SECURITY_PERMISSION = "securityPermission"

        const val ERROR = 0

        const val DISARM = 1

        const val ARM = 2

        const val ALARM = 3
    }
}
