/*
 * Holds four image path strings as a plain mutable record.
 */
package com.dortadex.cropimage.savestate;

public class SaveState {
 	
    public String aImagePath;
    public String bImagePath;
    public String cImagePath;
    public String dImagePath;
}
