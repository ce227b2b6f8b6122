/*
 * Holds shared app-wide values as public static fields; none are final, so any code can reassign
 * them at runtime.
 */
package app.constants;

public abstract class AppConstants {
    public static long ANIMATION_DURATION = 500;
    public static int MAX_PROGRESS = 100;
    public static String CURRENT_POS_KEY = "current_pos";
    public static boolean IS_ENABLED =  true;
    public static String START_BATCH_ACTION = "START_BATCH_PROCESS";
    public static String SUBSCRIPTION_TYPE_KEY = "subscription_type";
    public static String LIFETIME_PREMIUM = "LifeTimePremium";
}
