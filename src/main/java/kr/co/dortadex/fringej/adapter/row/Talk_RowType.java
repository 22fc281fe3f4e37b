/*
 * Chat row kinds; ordinals serve as the rows' view type numbers.
 */
package kr.co.dortadex.fringej.adapter.row;

public enum Talk_RowType {
    
    TALK_MY_ROW,
    TALK_YOUR_ROW;
}
