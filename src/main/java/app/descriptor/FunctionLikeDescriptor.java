/*
 * A member declaration with type parameters that adds a suspend flag, return type, value
 * parameters and extension receiver.
 */
package app.descriptor;

import java.util.List;

public interface FunctionLikeDescriptor extends MemberDeclaration, TypeParameterOwner {
    boolean isSuspend();

    TypeDescriptor getReturnType();

    List getValueParameters();

    Named getExtensionReceiver();
}
