/*
 * Describes a class as a declaration with visibility and type parameters. It exposes members
 * (inner and nested types, constructors, properties, fields, methods, supertypes, companion) and
 * kind flags such as enum, sealed, data, inner, companion and value. Collections are raw, so
 * element types are not checked.
 */
package app.descriptor;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind;

public interface ClassDescriptor extends DeclarationDescriptor, VisibilityOwner, TypeParameterOwner {
    Collection getInnerClasses();

    Collection getConstructors();

    Collection getProperties();

    boolean isInner();

    LightClassOriginKind getOrigin();

    kotlin.reflect.jvm.internal.impl.name.FqName getClassId();

    ClassDescriptor getCompanionObject();

    Collection getDeclaredFields();

    Collection getSupertypes();

    boolean isEnum();

    Collection getMethods();

    boolean isSealed();

    boolean isData();

    boolean isCompanion();

    Collection getNestedTypes();

    boolean isValue();
}
