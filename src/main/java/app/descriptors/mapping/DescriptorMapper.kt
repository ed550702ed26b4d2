/*
 * Converts protobuf metadata enums for class kind, modality and variance into descriptor enums,
 * using one when expression for each. Class kind and modality accept null or unlisted values and
 * fall back to CLASS and FINAL. The two variance functions take non-null values, and projection
 * conversion throws on STAR.
 */
package app.descriptors.mapping

import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.Modality
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.types.Variance

/**
 * Maps class kind, modality and variance enums to their descriptor counterparts.
 */
object DescriptorMapper {
    /**
     * OBJECT and COMPANION_OBJECT both become OBJECT, so the companion distinction does not
     * survive this mapping. A null or any unlisted kind yields CLASS.
     */
    fun toClassKind(kind: ProtoBuf.Class.Kind?): ClassKind = when (kind) {
        ProtoBuf.Class.Kind.CLASS -> ClassKind.CLASS
        ProtoBuf.Class.Kind.INTERFACE -> ClassKind.INTERFACE
        ProtoBuf.Class.Kind.ENUM_CLASS -> ClassKind.ENUM_CLASS
        ProtoBuf.Class.Kind.ENUM_ENTRY -> ClassKind.ENUM_ENTRY
        ProtoBuf.Class.Kind.ANNOTATION_CLASS -> ClassKind.ANNOTATION_CLASS
        ProtoBuf.Class.Kind.OBJECT, ProtoBuf.Class.Kind.COMPANION_OBJECT -> ClassKind.OBJECT
        null -> ClassKind.CLASS
        else -> ClassKind.CLASS
    }

    /**
     * A missing modality (null) or an unlisted value maps to FINAL. For example, toModality(null)
     * returns Modality.FINAL.
     */
    fun toModality(modality: ProtoBuf.Modality?): Modality = when (modality) {
        ProtoBuf.Modality.FINAL -> Modality.FINAL
        ProtoBuf.Modality.OPEN -> Modality.OPEN
        ProtoBuf.Modality.ABSTRACT -> Modality.ABSTRACT
        ProtoBuf.Modality.SEALED -> Modality.SEALED
        null -> Modality.FINAL
        else -> Modality.FINAL
    }

    /**
     * STAR has no variance counterpart, so callers must handle star projections before calling.
     * Otherwise an IllegalArgumentException naming the projection is thrown.
     */
    fun toProjectionVariance(projection: ProtoBuf.Type.Argument.Projection): Variance = when (projection) {
        ProtoBuf.Type.Argument.Projection.OUT -> Variance.OUT_VARIANCE
        ProtoBuf.Type.Argument.Projection.IN -> Variance.IN_VARIANCE
        ProtoBuf.Type.Argument.Projection.INV -> Variance.INVARIANT
        ProtoBuf.Type.Argument.Projection.STAR -> throw IllegalArgumentException("Only IN, OUT and INV are supported. Actual argument: $projection")
    }

    /**
     * This when has no else branch, so it compiles only because the three listed constants cover
     * the enum. INV maps to INVARIANT.
     */
    fun toVariance(variance: ProtoBuf.TypeParameter.Variance): Variance = when (variance) {
        ProtoBuf.TypeParameter.Variance.OUT -> Variance.OUT_VARIANCE
        ProtoBuf.TypeParameter.Variance.IN -> Variance.IN_VARIANCE
        ProtoBuf.TypeParameter.Variance.INV -> Variance.INVARIANT
    }
}
