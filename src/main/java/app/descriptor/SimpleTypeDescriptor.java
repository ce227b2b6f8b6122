/*
 * A type descriptor giving simple and qualified names, a containing declaration, raw type
 * arguments and a definitely-not-null flag.
 */
package app.descriptor;

import java.util.List;

public interface SimpleTypeDescriptor extends TypeDescriptor {
    String getSimpleName();

    String getQualifiedName();

    DeclarationDescriptor getContainer();

    boolean isDefinitelyNotNull();

    List getArguments();
}
