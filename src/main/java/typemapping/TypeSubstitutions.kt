package typemapping

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt

/**
 * Builds a substitution that maps each declared type parameter of [from], matched by position,
 * to the default type of the corresponding declared type parameter of [to].
 */
fun buildSubstitutor(
    from: ClassDescriptor,
    to: ClassDescriptor
): TypeConstructorSubstitution {
    // Kotlin assert runs only with JVM assertions enabled; otherwise zip silently drops the
    // unmatched parameters.
    assert(from.declaredTypeParameters.size == to.declaredTypeParameters.size)
    return TypeConstructorSubstitution.createByConstructorsMap(
        from.declaredTypeParameters.map(TypeParameterDescriptor::getTypeConstructor)
            .zip(to.declaredTypeParameters.map(TypeParameterDescriptor::getDefaultType).map(TypeUtilsKt::asTypeProjection)).toMap()
    )
}
