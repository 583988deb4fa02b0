/*
 * Error message and code, each null when absent.
 */
package ru.priridex.cesar.home.model.response

data class ErrorResponse(
    val message: String? = null,
    val code: String? = null
)
