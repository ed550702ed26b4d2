/*
 * Orders link spans by their start offset in the given text, for arrow-key navigation.
 */
package com.cyvarel.cast

import android.text.Spannable

internal class KeyNavComparator(private val spannable: Spannable) : Comparator<HomeFragment.LinkSpan> {
    override fun compare(a: HomeFragment.LinkSpan, b: HomeFragment.LinkSpan): Int {
        return compareValues(spannable.getSpanStart(a), spannable.getSpanStart(b))
    }
}
