package engine.hooks;

import C5.q_2;

import context.HookContext;

import descriptor.ClassDescriptor;

import element.Element;

import java.util.Collection;
import java.util.List;

import naming.MemberName;

public interface PipelineHooks {

    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * holder.
     */
    Defaults DEFAULTS = Defaults.INSTANCE;

    void attach(HookContext context, ClassDescriptor descriptor, MemberName name, List list);

    void attachAll(HookContext context, ClassDescriptor descriptor, MemberName name, Collection collection);

    List prepare(HookContext context, ClassDescriptor descriptor);

    Element transform(HookContext context, ClassDescriptor descriptor, Element element);

    List order(HookContext context, ClassDescriptor descriptor);

    List ordered(HookContext context, ClassDescriptor descriptor);

    void apply(HookContext context, ClassDescriptor descriptor, MemberName name, Collection collection);

    void finish(HookContext context, ClassDescriptor descriptor, List list);

    // Shared holder of an engine built from the list supplied by q_2.i()
    final class Defaults {
        /**
         * Created before engine is assigned, so the constructor must not read engine.
         */
        static final Defaults INSTANCE = new Defaults();
        /**
         * Built once, when Defaults is initialized, and returned unchanged by getEngine.
         */
        private static final HookEngine engine = new HookEngine(q_2.i());

        private Defaults() {}

        public final HookEngine getEngine() {
            return engine;
        }
    }
}
