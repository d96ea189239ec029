/*
 * Stand-in for the maker's common library (com.igaworks.util), which no registry serves: Base64 of
 * a string's UTF-8 bytes, without line breaks.
 */
package com.igaworks.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class IgawBase64 {
	public static String encodeString(String value) {
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
