package app.descriptors.mapping

import i9.m1_2
import l8.c_2
import l8.k_2
import l8.q_2
import l8.s_2
import r7.d0_2
import r7.f_2

/**
 * Maps class kind, modality and variance enums to their descriptor counterparts.
 */
object DescriptorMapper {
    fun toClassKind(kind: c_2.c_3?): f_2 = when (kind) {
        c_2.c_3.CLASS -> f_2.CLASS
        c_2.c_3.INTERFACE -> f_2.INTERFACE
        c_2.c_3.ENUM_CLASS -> f_2.ENUM_CLASS
        c_2.c_3.ENUM_ENTRY -> f_2.ENUM_ENTRY
        c_2.c_3.ANNOTATION_CLASS -> f_2.ANNOTATION_CLASS
        // Companion objects map to plain OBJECT, so the companion distinction is dropped.
        c_2.c_3.OBJECT, c_2.c_3.COMPANION_OBJECT -> f_2.OBJECT
        // A null or unlisted kind falls back to CLASS rather than failing.
        null -> f_2.CLASS
        else -> f_2.CLASS
    }

    fun toModality(modality: k_2?): d0_2 = when (modality) {
        k_2.FINAL -> d0_2.FINAL
        k_2.OPEN -> d0_2.OPEN
        k_2.ABSTRACT -> d0_2.ABSTRACT
        k_2.SEALED -> d0_2.SEALED
        // A null or unlisted modality defaults to FINAL.
        null -> d0_2.FINAL
        else -> d0_2.FINAL
    }

    fun toProjectionVariance(projection: q_2.b_2.c_2): m1_2 = when (projection) {
        q_2.b_2.c_2.OUT -> m1_2.OUT_VARIANCE
        q_2.b_2.c_2.IN -> m1_2.IN_VARIANCE
        q_2.b_2.c_2.INV -> m1_2.INVARIANT
        // Star projections carry no variance, so callers must handle STAR before calling.
        q_2.b_2.c_2.STAR -> throw IllegalArgumentException("Only IN, OUT and INV are supported. Actual argument: $projection")
    }

    fun toVariance(variance: s_2.c_2): m1_2 = when (variance) {
        s_2.c_2.OUT -> m1_2.OUT_VARIANCE
        s_2.c_2.IN -> m1_2.IN_VARIANCE
        s_2.c_2.INV -> m1_2.INVARIANT
    }
}
