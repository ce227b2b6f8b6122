/*
 * Declares hook methods that each take a LazyJavaResolverContext and a ClassDescriptor, some also
 * a Name plus a raw List or Collection. They return nothing, a raw List, or, in the case of
 * transform, a PropertyDescriptorImpl given as an argument. Alongside them, the DEFAULTS constant
 * exposes one shared Defaults object whose getEngine returns a single composite provider.
 */
package engine.hooks;

import kotlin.collections.CollectionsKt;

import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import kotlin.reflect.jvm.internal.impl.descriptors.impl.PropertyDescriptorImpl;

import java.util.Collection;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.resolve.jvm.CompositeSyntheticJavaPartsProvider;

public interface PipelineHooks {

    /**
     * Interface fields are implicitly public static final, so every implementer and caller sees
     * this same instance.
     */
    Defaults DEFAULTS = Defaults.INSTANCE;

    void attach(LazyJavaResolverContext context, ClassDescriptor descriptor, Name name, List list);

    void attachAll(LazyJavaResolverContext context, ClassDescriptor descriptor, Name name, Collection collection);

    List prepare(LazyJavaResolverContext context, ClassDescriptor descriptor);

    PropertyDescriptorImpl transform(LazyJavaResolverContext context, ClassDescriptor descriptor, PropertyDescriptorImpl element);

    List order(LazyJavaResolverContext context, ClassDescriptor descriptor);

    List ordered(LazyJavaResolverContext context, ClassDescriptor descriptor);

    void apply(LazyJavaResolverContext context, ClassDescriptor descriptor, Name name, Collection collection);

    void finish(LazyJavaResolverContext context, ClassDescriptor descriptor, List list);

    // Shared holder of an engine built from the list supplied by CollectionsKt.emptyList()
    final class Defaults {
        static final Defaults INSTANCE = new Defaults();
        /**
         * Created once when Defaults is initialized and never reassigned, so getEngine returns
         * this same object on every call.
         */
        private static final CompositeSyntheticJavaPartsProvider engine = new CompositeSyntheticJavaPartsProvider(CollectionsKt.emptyList());

        private Defaults() {}

        public final CompositeSyntheticJavaPartsProvider getEngine() {
            return engine;
        }
    }
}
