/*
 * Checked exception carrying a text description of a Blowfish failure.
 */
package kr.co.dortadex.fringej.blowfish;

public class BlowfishException extends Exception {
  public BlowfishException (String description) {
      super (description);
  }
}
