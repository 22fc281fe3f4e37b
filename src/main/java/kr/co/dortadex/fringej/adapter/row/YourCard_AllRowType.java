/*
 * Card row kinds; ordinals 0–5 match YourCard_AllRow TYPE constants.
 */
package kr.co.dortadex.fringej.adapter.row;

public enum YourCard_AllRowType {

    STREETFASHION_ROW,
    FASHIONWALL_ROW,
    FREEWALL_ROW,
    MYCOORDI_ROW,
    AVSB_ROW,
    MARKET_ROW;
}
