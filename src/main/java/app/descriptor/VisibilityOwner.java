/*
 * A name formatter that reports visibility plus the actual, abstract and final modifier flags.
 */
package app.descriptor;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

public interface VisibilityOwner extends ProcessNameFormatter {
    boolean isActual();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();
}
