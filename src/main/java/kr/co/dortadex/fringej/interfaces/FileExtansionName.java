/*
 * File extension strings in lowercase, without a leading dot.
 */
package kr.co.dortadex.fringej.interfaces;

public interface FileExtansionName {
	public final static String JPG = "jpg";
	public final static String PNG = "png";
	public final static String GIF = "gif";
}
