/*
 * Gson response wrapper whose result field holds the ResultTimePoint, which is null when the field
 * is absent.
 */
package ru.priridex.cesar.home.model.response.video

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import ru.priridex.cesar.home.net.ResultTimePoint

data class TimeLineResponse(@SerializedName("result") var resultTimePoint: ResultTimePoint? = null) : Serializable
