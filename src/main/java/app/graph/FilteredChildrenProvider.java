package app.graph;

import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor;

/**
 * deep is fixed for each instance and passed to every lookup. Nodes must be
 * CallableMemberDescriptor.
 */
class FilteredChildrenProvider implements traversal.TreeTraversal.NeighborProvider {
    private final boolean deep;

    public FilteredChildrenProvider(boolean deep) {
        this.deep = deep;
    }

    @Override
    public Iterable getChildren(Object obj) {
        return DescriptorResolver.filteredNeighborsOf(deep, (CallableMemberDescriptor) obj);
    }
}
