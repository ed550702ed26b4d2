/*
 * Extends c_2 with a single query that reports whether the descriptor is flagged.
 */
package property.descriptor

import s7.c_2

interface FlaggedDescriptor : c_2 {
    fun isFlagged(): Boolean
}
