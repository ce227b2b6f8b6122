package app.descriptor;

import symbols.Visibility;

/**
 * The visibility and the actual, abstract and final flags are reported independently of one
 * another.
 */
public interface VisibilityOwner extends ProcessNameFormatter {
    boolean isActual();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();
}
