/*
 * Tells DiffUtil how an old and a new log list differ: two entries count as the same item when
 * their level and timestamp match.
 */
package sk.zalranix.appenlogger.view.livefeed

import androidx.recyclerview.widget.DiffUtil
import sk.zalranix.appenlogger.data.LogContainer

class LogDiffCallback(
    private val oldList: ArrayList<LogContainer>,
    private val newList: ArrayList<LogContainer>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val container = newList[newItemPosition]
        val old = oldList[oldItemPosition]
        return container.level == old.level && container.timestamp == old.timestamp
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * This uses the same level-and-timestamp test as areItemsTheSame. Since DiffUtil only calls it
     * for pairs already judged the same, it always returns true and an entry is never reported as
     * changed.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val container = newList[newItemPosition]
        val old = oldList[oldItemPosition]
        return container.level == old.level && container.timestamp == old.timestamp
    }
}
