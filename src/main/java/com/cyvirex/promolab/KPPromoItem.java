/*
 * One promotion entry as four read-only strings; KPCrossUtils maps its image link to a drawable id
 * and parses its item value as a float rating.
 */
package com.cyvirex.promolab;

class KPPromoItem {

    private String titledialog;
    private String download_text;
    private String imglink;
    private String itemvalue;

    public String getTitledialog() {
        return titledialog;
    }

    public String getDownload_text() {
        return download_text;
    }

    public String getImglink() {
        return imglink;
    }

    public String getItemvalue() {
        return itemvalue;
    }
}
