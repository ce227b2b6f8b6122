package app.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;

/**
 * Neighbor lookups for the providers of this package: a member's neighbors are the members it
 * overrides.
 */
final class DescriptorResolver {
    private DescriptorResolver() {
    }

    /** The originals of the parameters that this parameter overrides. */
    static Iterable neighborsOf(ValueParameterDescriptor node) {
        Collection<ValueParameterDescriptor> overridden = node.getOverriddenDescriptors();
        List<ValueParameterDescriptor> result = new ArrayList<>(overridden.size());
        for (ValueParameterDescriptor parameter : overridden) {
            result.add(parameter.getOriginal());
        }
        return result;
    }

    /**
     * The members that this member overrides; with deep, those of its original declaration. A
     * missing node has none.
     */
    static Iterable filteredNeighborsOf(boolean deep, CallableMemberDescriptor node) {
        CallableMemberDescriptor descriptor = deep && node != null ? node.getOriginal() : node;
        return descriptor != null ? descriptor.getOverriddenDescriptors() : Collections.emptyList();
    }
}
