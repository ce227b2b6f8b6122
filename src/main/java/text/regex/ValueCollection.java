package text.regex;

import P5.a_2;

import java.util.Collection;

/**
 * A Collection that is also an a_2; it declares no members of its own.
 */
public interface ValueCollection extends Collection, a_2 {
}
