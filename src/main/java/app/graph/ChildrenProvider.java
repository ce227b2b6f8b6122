package app.graph;

import kotlin.reflect.jvm.internal.impl.descriptors.ValueParameterDescriptor;

/**
 * Stateless and shared through INSTANCE. Nodes must be ValueParameterDescriptor, or the cast throws.
 */
class ChildrenProvider implements kotlin.reflect.jvm.internal.impl.utils.DFS.Neighbors {
    public ChildrenProvider() {
    }

    @Override
    public Iterable getNeighbors(Object obj) {
        return DescriptorResolver.neighborsOf((ValueParameterDescriptor) obj);
    }

    public static final ChildrenProvider INSTANCE = new ChildrenProvider();
}
