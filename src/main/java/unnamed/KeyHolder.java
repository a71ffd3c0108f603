/*
 * Rebuilds one string by joining four Base64 fragments, decoding them with android.util.Base64 and
 * reading the bytes as UTF-8.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class KeyHolder {

	private static final String encodedKeyPart1 = "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUFnS3B1MTd5b1piMUxmRXRhSXRpOGhBaGpNMkUzVmJubUtzMDBnYVBPaG1zYXBvcmJIZmZScXpFSmtaZHZCNW5";
	private static final String encodedKeyPart2 = "TS09odEYrWGJma1Qva1FCcy9LOUZVOTc1SmE1SnFkNVQyQUoyZVlvUWord0RwMDl0SDk0MFJoWXovK2I3RitxcjB1R1Bma";
	private static final String encodedKeyPart3 = "U9UZUF4ZUlLRThqR2RtMk9lMHdsRTFudGZJUHN3REt4UEZRQ2x0NndtMjRuUzRkZk5XRDRvNjJSM29Lb1JUaWd5eHFHdmloZFRJUVZTRnJmdmI3RWtWUUFlZ3VvT05vWUxEN280VXFzQ1EyNlhZMU1YYkY5Q21scDVsNTVzZDlCVXJ0V";
	private static final String encodedKeyPart4 = "FJSdXRXNldEZGxWOEVIblQrYWdKNm51d0x6T1gzcWdSQkR1eC9laFcyRHAvU0pPbnUzR1pOOFJ0bFFlUnBBRE15K2ttR25UOTZqVlFJREFRQUI=";

	/**
	 * Decodes the Base64 key joined from its four parts.
	 */
	public static String getDecodedKey() {
		// Decoding works on the joined string, so the fragments must stay in this order.
		byte[] data = Base64.decode(encodedKeyPart1 + encodedKeyPart2
				+ encodedKeyPart3 + encodedKeyPart4, Base64.DEFAULT);
		// Stays null if UTF-8 is reported unsupported, and that null is returned.
		String text = null;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}
}
