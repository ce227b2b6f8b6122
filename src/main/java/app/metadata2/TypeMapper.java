package app.metadata2;

import java.util.Collection;

/**
 * Maps between JvmType values and class descriptors, including descriptor strings and internal
 * names.
 */
public interface TypeMapper {

    types.JvmType mapType(types.JvmType type);

    void writeType(types.JvmType type, descriptors.ClassDescriptor descriptor);

    String getDescriptor(descriptors.ClassDescriptor descriptor);

    Object toRuntimeType(descriptors.ClassDescriptor descriptor);


    types.JvmType createGenericType(Collection collection);


    String getInternalName(descriptors.ClassDescriptor descriptor);
}
