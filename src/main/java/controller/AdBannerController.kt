package controller

/**
 * What AdManager.getNativeAd hands out. No screen shows a native ad yet, so it has no members.
 */
interface AdBannerController
