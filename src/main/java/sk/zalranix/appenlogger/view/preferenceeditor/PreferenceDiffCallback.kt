/*
 * Tells DiffUtil how an old and a new list of key/value pairs differ. Both checks require an equal
 * key and an equal value, so a pair whose value changed counts as a removal plus an insertion, not
 * an update.
 */
package sk.zalranix.appenlogger.view.preferenceeditor

import androidx.recyclerview.widget.DiffUtil

class PreferenceDiffCallback(
    private val oldList: ArrayList<Pair<String, Any>>,
    private val newList: ArrayList<Pair<String, Any>>
) :
    DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val one = newList[newItemPosition]
        val two = oldList[oldItemPosition]
        // For example, ("a", 1) becoming ("a", 2) fails here.
        return one.first == two.first && one.second == two.second
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val one = newList[newItemPosition]
        val two = oldList[oldItemPosition]
        return one.first == two.first && one.second == two.second
    }
}
