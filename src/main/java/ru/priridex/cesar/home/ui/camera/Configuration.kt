/*
 * Holds the sizing for a scale of count ticks, each itemSize wide, and keeps the tick length and
 * item size a second time as defaults. The secondary constructors derive count and both sizes from
 * a tick value and a screen width, and differ only in which text flag they set. equals, hashCode
 * and toString cover the nine primary properties, and labels is left out of all three.
 */
package ru.priridex.cesar.home.ui.camera

import kotlin.math.roundToInt

class Configuration(var timeInTick: Float = 0F,

                    var defaultTimeInTick: Float = 0F,

                    var count: Int = 0,

                    var itemSize: Int = 0,

                    var defaultItemSize: Int = 0,

                    var bigTextOn: Int = 0,

                    var screenWidth: Int = 0,

                    var writeSmallText: Boolean = true, var smallTextOn: Int = 2)
{
    /**
     * Recomputed on each read, so changing count or itemSize changes it; for example, 97 items of
     * size 32 give 3104.
     */
    val totalSize: Int
        get() = count * itemSize
    var labels: List<String>? = null


    /**
     * With tick 15 and width 1080, count = round(1440/15)+1 = 97 and itemSize = 1080/33 = 32 by
     * integer division.
     */
    constructor(tick: Float, screenWidth: Int, bigTextOn: Int) : this(timeInTick = tick,
            defaultTimeInTick = tick,
            count = (1440 / tick).roundToInt() + 1,
            itemSize = screenWidth / 33,
            defaultItemSize = screenWidth / 33,
            bigTextOn = bigTextOn,
            screenWidth = screenWidth)

    constructor(tick: Float, screenWidth: Int, bigTextOn: Int, writeSmallText: Boolean) :
        this(tick, screenWidth, bigTextOn) {
        // Set after delegation; smallTextOn keeps its default of 2.
        this.writeSmallText = writeSmallText
    }

    /**
     * Same derivation as the three-argument form, but it sets smallTextOn, and writeSmallText
     * stays true.
     */
    constructor(tick: Float, screenWidth: Int, bigTextOn: Int, smallTextOn: Int) : this(timeInTick = tick,
            defaultTimeInTick = tick,
            count = (1440 / tick).roundToInt() + 1,
            itemSize = screenWidth / 33,
            defaultItemSize = screenWidth / 33,
            bigTextOn = bigTextOn,
            screenWidth = screenWidth,
            smallTextOn = smallTextOn)

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is Configuration)
            return false

        // Floats are compared with compareTo, so NaN equals NaN while 0.0 and -0.0 differ, which
        // matches Float.hashCode.
        return ((timeInTick.compareTo(other.timeInTick) == 0) &&
                (defaultTimeInTick.compareTo(other.defaultTimeInTick) == 0) &&
                (count == other.count) &&
                (itemSize == other.itemSize) &&
                (defaultItemSize == other.defaultItemSize) &&
                (bigTextOn == other.bigTextOn) &&
                (screenWidth == other.screenWidth) &&
                (writeSmallText == other.writeSmallText) &&
                (smallTextOn == other.smallTextOn))


    }

    override fun hashCode(): Int {
        var result = timeInTick.hashCode()
        result = 31 * result + defaultTimeInTick.hashCode()
        result = 31 * result + count
        result = 31 * result + itemSize
        result = 31 * result + defaultItemSize
        result = 31 * result + bigTextOn
        result = 31 * result + screenWidth
        result = 31 * result + (if (writeSmallText) 1 else 0)
        result = 31 * result + smallTextOn
        return result
    }

    override fun toString(): String {
        return "Configuration(timeInTick=$timeInTick, defaultTimeInTick=$defaultTimeInTick, count=$count, itemSize=$itemSize, defaultItemSize=$defaultItemSize, bigTextOn=$bigTextOn, screenWidth=$screenWidth, writeSmallText=$writeSmallText, smallTextOn=$smallTextOn)"
    }

}
