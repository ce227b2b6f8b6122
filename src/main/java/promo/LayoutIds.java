/*
 * Layout resource ids inflated by the promo fragment and its rows.
 */
package promo;

public abstract class LayoutIds {

    public static final int fragmentLayout = 2131558513;

    public static final int itemLayout = 2131558661;
}
