/*
 * Adds a one-pass iterator over an IndexedList that reads elements by index, from 0 up to size.
 */
package collections

/**  不可变数组 [IndexedList] 的迭代器 [Iterator] */
fun <T> IndexedList<T>.asIterator(): Iterator<T> {
    return object : Iterator<T> {

        var index = 0

        override fun hasNext(): Boolean {
            return index < size
        }

        override fun next(): T {
            return this@asIterator.get(index++)
        }
    }
}
