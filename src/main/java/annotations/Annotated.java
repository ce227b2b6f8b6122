/*
 * Declares what an annotated element exposes (containing class, type, arguments, source) and a
 * helper that finds the containing class through a lookup plus a check.
 */
package annotations;

import Q6.C_2;

import S6.h_2;

import c6.P_2;
import c6.b_2;

import java.util.Map;

public interface Annotated {
    y6.c_2 getContainingClass();

    C_2 getType();

    Map getArguments();

    P_2 getSource();

    public static abstract class ContainingClassResolver {
        public static y6.c_2 resolveContainingClass(Annotated annotated) {
            b_2 annotationClass = G6.c_2.i(annotated);
            if (annotationClass != null) {
                // A found class is used only when the check on it returns false; otherwise the
                // method returns null.
                b_2 validClass = annotationClass != null && !h_2.m(annotationClass) ? annotationClass : null;
                if (validClass != null) {
                    return G6.c_2.h(validClass);
                }
            }
            return null;
        }
    }
}
