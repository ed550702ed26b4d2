package app.equality

import compare.ValueEquality
import core.ItemImpl
import items.Item

/**
 * Compares two [Item] instances by their underlying values.
 */
fun compareItems(lhs: Item, rhs: Item): Boolean {
    // Both arguments must be ItemImpl; any other Item makes the cast throw ClassCastException.
    return ValueEquality.areMapsEqual(
        (lhs as ItemImpl).underlying(),
        (rhs as ItemImpl).underlying(),
    )
}

/** Same check as [compareItems] with the arguments swapped. */
fun compareItemsReversed(left: Item, right: Item): Boolean {
    return compareItems(right, left)
}
