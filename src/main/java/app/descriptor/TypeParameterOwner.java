/*
 * A name formatter that also exposes its type parameters as a raw list.
 */
package app.descriptor;

import java.util.List;

public interface TypeParameterOwner extends ProcessNameFormatter {
    List getTypeParameters();
}
