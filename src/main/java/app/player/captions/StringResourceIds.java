/*
 * Holds a single fixed int ID constant and nothing else.
 */
package app.player.captions;

public abstract class StringResourceIds {
    public static final int resourceId = 2131099811;
}
