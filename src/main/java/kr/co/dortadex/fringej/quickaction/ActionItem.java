package kr.co.dortadex.fringej.quickaction;

/**
 * An entry of a QuickAction. QuickAction only keeps them in a list and hands them back by index;
 * its items are the ability panels it inflates itself, so no member is needed here.
 */
public class ActionItem {
}
