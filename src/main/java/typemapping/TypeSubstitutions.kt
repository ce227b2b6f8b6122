package typemapping

import Q6.c0_2
import V6.a_2
import c6.V_2
import c6.b_2

/**
 * Builds a substitution that maps each declared type parameter of [from], matched by position,
 * to the default type of the corresponding declared type parameter of [to].
 */
fun buildSubstitutor(
    from: b_2,
    to: b_2
): c0_2 {
    // Kotlin assert runs only with JVM assertions enabled; otherwise zip silently drops the
    // unmatched parameters.
    assert(from.o().size == to.o().size)
    return c0_2.e(
        from.o().map(V_2::i)
            .zip(to.o().map(V_2::n).map(a_2::a)).toMap()
    )
}
