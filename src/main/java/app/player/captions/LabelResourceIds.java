/*
 * Holds three fixed int ID constants named for labels, nothing else.
 */
package app.player.captions;

public abstract class LabelResourceIds {
    public static final int primaryLabelId = 2131558489;
    public static final int secondaryLabelId = 2131558490;
    public static final int tertiaryLabelId = 2131558491;
}
