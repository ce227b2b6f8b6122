/*
 * An annotated, named declaration with visibility that can report its owning class.
 */
package app.descriptor;

public interface MemberDeclaration extends AnnotatedDescriptor, VisibilityOwner, NamedDeclaration {
    ClassDescriptor getOwnerClass();
}
