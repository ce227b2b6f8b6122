/*
 * A declaration descriptor that exposes a raw collection of upper bounds.
 */
package app.descriptor;

import java.util.Collection;

public interface TypeParameterBounds extends DeclarationDescriptor {
    Collection getUpperBounds();
}
