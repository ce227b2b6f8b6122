package app.graph;

import members.MemberNode;

/**
 * Stateless and shared through INSTANCE. Nodes must be MemberNode, or the cast throws.
 */
class ChildrenProvider implements traversal.TreeTraversal.NeighborProvider {
    public ChildrenProvider() {
    }

    @Override
    public Iterable getChildren(Object obj) {
        return DescriptorResolver.neighborsOf((MemberNode) obj);
    }

    public static final ChildrenProvider INSTANCE = new ChildrenProvider();
}
