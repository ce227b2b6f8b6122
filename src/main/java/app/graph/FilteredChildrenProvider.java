/*
 * DFS neighbor strategy that casts each node to a callable member descriptor and delegates to the
 * resolver, passing its fixed boolean flag.
 */
package app.graph;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

class FilteredChildrenProvider implements kotlin.reflect.jvm.internal.impl.utils.DFS.Neighbors {
    private final boolean deep;

    public FilteredChildrenProvider(boolean deep) {
        this.deep = deep;
    }

    @Override
    public Iterable getNeighbors(Object obj) {
        return DescriptorResolver.filteredNeighborsOf(deep, (CallableMemberDescriptor) obj);
    }
}
