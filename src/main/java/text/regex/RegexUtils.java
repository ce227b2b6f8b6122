/*
 * Wraps java.util.regex results: matchEntire gives a wrapper only when the whole input matches and
 * null otherwise, and groupRange builds its value from one group's start and end offsets.
 */
package text.regex;

import T5.c_2;
import T5.d_2;

import text.regex.e_2;
import text.regex.f_2;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public abstract class RegexUtils {
    public static final e_2 matchEntire(Matcher matcher, CharSequence input) {
        return createMatchResult(matcher, input);
    }

    public static final c_2 groupRange(MatchResult result, int index) {
        return toRange(result, index);
    }

    private static final e_2 createMatchResult(Matcher matcher, CharSequence input) {
        // matches() needs the entire input to match, not only a prefix, and on success leaves the
        // group data in the matcher for the wrapper.
        return matcher.matches() ? new f_2(matcher, input) : null;
    }

    private static final c_2 toRange(MatchResult result, int index) {
        // For a group that took no part in the match, both start and end are -1.
        return d_2.j(result.start(index), result.end(index));
    }
}
