/*
 * Identifier pairing a uuid string with its signal source, plus a mutable triggered flag. Equality
 * and hashing use only uuid and source.
 */
package com.bytedance.applog.map.api

data class MapUuid(
    val uuid: String,
    var source: MapSignalSource
) {

    val sourceName get() = source.source

    /**
     * Declared in the body, so it is left out of the generated copy and component functions and
     * ignored by equals and hashCode.
     */
    var triggered: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapUuid) return false

        if (uuid != other.uuid) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        // Matches equals by combining only uuid and source, so changing triggered does not move an
        // instance in a hash set.
        return 31 * uuid.hashCode() + source.hashCode()
    }

    override fun toString(): String {
        return "MapUuid[$uuid:$triggered:$source]"
    }

}
