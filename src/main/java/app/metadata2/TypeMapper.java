/*
 * Contract only: an implementation rewrites or writes KotlinType values, gives a ClassDescriptor's
 * descriptor string, internal name or runtime object, and builds a KotlinType from a raw
 * Collection whose element type the signature leaves open.
 */
package app.metadata2;

import java.util.Collection;

/**
 * Maps between KotlinType values and class descriptors, including descriptor strings and internal
 * names.
 */
public interface TypeMapper {

    kotlin.reflect.jvm.internal.impl.types.KotlinType mapType(kotlin.reflect.jvm.internal.impl.types.KotlinType type);

    void writeType(kotlin.reflect.jvm.internal.impl.types.KotlinType type, kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor descriptor);

    String getDescriptor(kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor descriptor);

    Object toRuntimeType(kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor descriptor);


    kotlin.reflect.jvm.internal.impl.types.KotlinType createGenericType(Collection collection);


    String getInternalName(kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor descriptor);
}
