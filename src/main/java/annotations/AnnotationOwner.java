package annotations;

import annotations.f_2;

/**
 * Implemented by elements that report their annotations through getAnnotations.
 */
public interface AnnotationOwner {
    f_2 getAnnotations();
}
