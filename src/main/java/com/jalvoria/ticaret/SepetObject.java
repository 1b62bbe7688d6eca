/*
 * Holds one cart line; its total is quantity times unit price, rounded to one decimal.
 */
package com.jalvoria.ticaret;

public class SepetObject {
    public Double adet;
    public Double kat;
    public float birim;
    public String urunAd;
    public int urunId = -1;

    /**
     * For example, 3 × 2.25 = 6.75 formats as "6.8" and parses back to 6.8.
     */
    public Double getToplam() {
        return Double.parseDouble(Helper.ins().formatter.format(this.adet * this.birim));
    }

}
