package app.merger.util;

/**
 * Base of the merger's text-to-enum parsers.
 */
public abstract class BaseFormatParser {
}
