/*
 * Holds a single fixed int view ID constant, nothing else.
 */
package app.res.ids;

public abstract class ViewIdConstants {
    public static final int viewId = 2131363432;
}
