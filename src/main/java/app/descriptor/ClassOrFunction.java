/*
 * A member declaration with type parameters that exposes its value parameters as a raw list.
 */
package app.descriptor;

import java.util.List;

public interface ClassOrFunction extends MemberDeclaration, TypeParameterOwner {
    List getValueParameters();
}
