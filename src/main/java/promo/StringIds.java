/*
 * String resource id for the error text shown when a launch is refused.
 */
package promo;

public abstract class StringIds {
    public static final int errorMessage = 2131952666;
}
