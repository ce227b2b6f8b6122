package org.draranor.cross_promo.helpers;

/**
 * Kinds of cross-promotion ("LanviTec") ads.
 */
public enum LanviTecType {
    CROSS_INTERSTITIAL_AD
}
