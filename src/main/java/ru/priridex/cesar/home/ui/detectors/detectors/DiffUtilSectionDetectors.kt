package ru.priridex.cesar.home.ui.detectors.detectors

import androidx.recyclerview.widget.DiffUtil
import ru.priridex.cesar.home.model.detectors.SectionDetectors

/**
 * Two sections count as the same item only when both name and number match.
 */
class DiffUtilSectionDetectors(private val oldList: List<SectionDetectors>, private val newList: List<SectionDetectors>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    // Возвращает true, если элементы в старом списке и в новом списке одинаковы
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val sectionOldItem = oldList[oldItemPosition]
        val sectionNewItem = newList[newItemPosition]
        return (sectionOldItem.sectionName == sectionNewItem.sectionName) && (sectionOldItem.sectionNumber == sectionNewItem.sectionNumber)
    }

    // Возвращает true, если эти два элемента имеют одни и те же данные (возвращает false, если он только содержит изменения)
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val sectionListOldItem = oldList[oldItemPosition]
        val sectionListNewItem = newList[newItemPosition]

        var contentsEqual = true
        var index = 0
        // Detectors are compared pairwise by index with equals, so the same detectors in a
        // different order count as changed content.
        for (item in sectionListOldItem.listDetectors) {
            if (index >= sectionListNewItem.listDetectors.size || item != sectionListNewItem.listDetectors[index]) {
                contentsEqual = false
                break
            }
            index++
        }

        // The size check catches a new list longer than the old one, which the loop alone would
        // miss.
        val checkSize = sectionListOldItem.listDetectors.size == sectionListNewItem.listDetectors.size

        return checkSize && contentsEqual
    }
}
