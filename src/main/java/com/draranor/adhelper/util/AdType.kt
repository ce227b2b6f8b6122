/*
 * Lists the five ad kinds as plain constants.
 */
package com.draranor.adhelper.util

enum class AdType {
    BANNER_AD, INTERSTITIAL_AD, NATIVE_AD, REWARDED_AD, APP_OPEN_AD
}
