package promo;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Cross-promotion ("LanviTec") ads shown by the app itself.
 */
public class LanviTecManager {

    /**
     * Told when a cross-promotion ad is shown and when it closes.
     */
    public interface Listener {
        void onLanviTecShown(LanviTecType lanviTecType);

        void onLanviTecClosed(LanviTecType lanviTecType);
    }
}
