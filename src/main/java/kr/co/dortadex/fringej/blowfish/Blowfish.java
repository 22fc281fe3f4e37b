/*
 * Wraps the JCE Blowfish cipher for strings: initialize checks and stores the key, and crypt
 * builds a new Cipher on each call. Encryption turns UTF-8 bytes into hex; decryption parses hex
 * and returns UTF-8 text. Cipher and charset failures both surface as BlowfishException.
 */
package kr.co.dortadex.fringej.blowfish;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, PKCS5 padding) over text: crypt(text, true) turns UTF-8 text into lower-case
 * hex, so the result can go into a URL as it is; crypt(hex, false) turns it back.
 */
public class Blowfish {

	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private SecretKeySpec mKey;

	public Blowfish() {
	}

	/**
	 * @param key 4 to 56 bytes
	 */
	public void initialize(byte[] key) throws BlowfishException {
		// Blowfish keys run from 32 to 448 bits. A null or out-of-range key is refused, and any
		// earlier key stays in place.
		if (key == null || key.length < 4 || key.length > 56)
			throw new BlowfishException("key must be 4 to 56 bytes");
		mKey = new SecretKeySpec(key, "Blowfish");
	}

	public String crypt(String text, boolean encrypt) throws BlowfishException {
		if (mKey == null)
			throw new BlowfishException("not initialized");
		if (text == null)
			throw new BlowfishException("no text");
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			if (encrypt) {
				cipher.init(Cipher.ENCRYPT_MODE, mKey);
				return toHex(cipher.doFinal(text.getBytes("UTF-8")));
			}
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			// A wrong key or text not produced by encryption usually fails the padding check,
			// which arrives here as a GeneralSecurityException.
			return new String(cipher.doFinal(fromHex(text)), "UTF-8");
		} catch (GeneralSecurityException e) {
			throw new BlowfishException(e.toString());
		} catch (UnsupportedEncodingException e) {
			throw new BlowfishException(e.toString());
		}
	}

	private static String toHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The high nibble comes first. The mask drops the sign bits that shifting a negative
			// byte brings in, so byte 0xA3 gives "a3".
			out[i * 2] = HEX[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[data[i] & 0x0f];
		}
		return new String(out);
	}

	private static byte[] fromHex(String hex) throws BlowfishException {
		if (hex.length() % 2 != 0)
			throw new BlowfishException("odd hex length");
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit returns -1 for a non-hex character, and upper-case digits are
			// accepted as well.
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0)
				throw new BlowfishException("not hex: " + hex);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
