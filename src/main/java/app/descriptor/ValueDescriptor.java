/*
 * A member declaration that carries a type and a vararg flag.
 */
package app.descriptor;

public interface ValueDescriptor extends MemberDeclaration {
    boolean isVararg();

    TypeDescriptor getType();
}
