package com.mivedex.androidcommonlibrary.general;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * <code>DigestUtil</code> provides some static methods for digest.
 *
 */
public final class DigestUtil {

	private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

	/**
	 * Counted in KB: the read buffers below are 1024 * 64 = 65536 bytes.
	 */
	private final static int BUFFER_SIZE = 64;

	/**
	 * Converting byte array to hexadecimal string.
	 * @param bytes bytes
	 * @return hexadecimal string
	 */
	public static String convertByteArrayToHexString(byte[] bytes) {
		String result = null;

		if (bytes != null) {
			final char[] c = new char[bytes.length * 2];

			// Equals 15 (0x0F), which masks one nibble to an index into HEX_ARRAY.
			final int b = HEX_ARRAY.length - 1;
			// j advances twice per byte, once inside the body and once in the update, so byte i
			// fills c[2i] and c[2i+1].
			for (int i = 0, j = 0, v; i < bytes.length; i++, j++) {
				v = bytes[i];
				// The & b discards the sign bits that >> copies in for negative bytes; for -1
				// (0xFF), v >> 4 is -1 and & 15 gives 15, which is 'F'.
				c[j++] = HEX_ARRAY[((v >> 4)) & b];
				c[j] = HEX_ARRAY[(v & b)];
			}

			result = new String(c);
		}

		return result;
	}

	/**
	 * Converting byte array to hexadecimal string with space.
	 * @param bytes bytes
	 * @return hexadecimal string
	 */
	public static String convertByteArrayToHexStringWithSpace(byte[] bytes) {
		String result = null;

		if (bytes != null) {
			final char[] c = new char[bytes.length * 3];

			final int b = HEX_ARRAY.length - 1;
			// j advances three times per byte, giving two hex digits and one space, e.g. {0x0A,
			// 0xFF} gives "0A FF ".
			for (int i = 0, j = 0, v; i < bytes.length; i++, j++) {
				v = bytes[i];
				c[j++] = HEX_ARRAY[((v >> 4)) & b];
				c[j++] = HEX_ARRAY[(v & b)];
				c[j] = ' ';
			}

			// Drops the trailing space; max(..., 0) keeps an empty input from giving a length of
			// -1.
			result = new String(Arrays.copyOf(c, Math.max(c.length - 1, 0)));
		}

		return result;
	}

	/**
	 * Calculate the CRC-32 value of a file.
	 * @param absolutePathname absolute path of the file
	 * @return CRC-32 value
	 */
	public static long getFileCRC32(String absolutePathname) {
		// Any failure, such as a missing file, returns 0, which cannot be told apart from a real
		// CRC of 0.
		long result = 0;

		try {
			final CRC32 crc32 = new CRC32();
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(absolutePathname));
			final byte[] buffer = new byte[1024 * BUFFER_SIZE];
			int len;
			// read() returns -1 only at end of stream, so a zero-length read is still passed to
			// update harmlessly.
			while ((len = bis.read(buffer)) >= 0)
				crc32.update(buffer, 0, len);
			bis.close();
			result = crc32.getValue();
		} catch (Exception ex) {
			// The stream is not closed if reading throws.
			;
		}

		return result;
	}

	/**
	 * Calculate the MD5 value of a file.
	 * @param absolutePathname absolute path of the file
	 * @return MD5 byte array
	 */
	public final static byte[] getFileMD5Bytes(String absolutePathname) {
		byte[] result = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			DigestInputStream dis = new DigestInputStream(new FileInputStream(absolutePathname), digest);
			byte[] buffer = new byte[1024 * BUFFER_SIZE];
			while (dis.read(buffer) != -1);
			dis.close();
			result = digest.digest();
		} catch (Exception ex) {
			;
		}

		// Null on any failure, which getFileMD5String then passes through as null.
		return result;
	}

	/**
	 * Calculate the MD5 value of a file.
	 * @param absolutePathname absolute path of the file
	 * @return MD5 string
	 */
	public final static String getFileMD5String(String absolutePathname) {
		return convertByteArrayToHexString(getFileMD5Bytes(absolutePathname));
	}

	/**
	 * Calculate the MD5 value of a byte array.
	 * @param bytes
	 * @return MD5 byte array
	 */
	public final static byte[] getMD5Bytes(byte[] bytes) {
		byte[] result = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			result = digest.digest();
		} catch (Exception ex) {
			;
		}

		return result;
	}

	/**
	 * Calculate the SHA-1 value of a byte array.
	 * @param bytes
	 * @return SHA-1 byte array
	 */
	public final static byte[] getSHA1Bytes(byte[] bytes) {
		byte[] result = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(bytes);
			result = digest.digest();
		} catch (Exception ex) {
			;
		}

		return result;
	}

	/**
	 * Calculate the MD5 value of a string.
	 * @param s
	 * @return MD5 byte array
	 */
	public final static byte[] getMD5Bytes(String s) {
		// Uses the platform default charset, unlike getMD5String(String), which uses UTF-8, so the
		// two can disagree for non-ASCII text.
		return getMD5Bytes(s.getBytes());
	}

	/**
	 * Calculate the MD5 value of a byte array.
	 * @param bytes
	 * @return MD5 string
	 */
	public final static String getMD5String(byte[] bytes) {
		return convertByteArrayToHexString(getMD5Bytes(bytes));
	}

	/**
	 * Calculate the MD5 value of a string.
	 * @param s
	 * @return MD5 string
	 */
	public final static String getMD5String(String s) {
		String result = null;

		try {
			result = getMD5String(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			;
		}

		return result;
	}

	/**
	 * Calculate the SHA-1 value of a string.
	 * @param s
	 * @return SHA-1 byte array
	 */
	public final static byte[] getSHA1Bytes(String s) {
		// Uses the default charset, as getMD5Bytes(String) does, not UTF-8.
		return getSHA1Bytes(s.getBytes());
	}

	/**
	 * Calculate the SHA-1 value of a byte array.
	 * @param bytes
	 * @return SHA-1 string
	 */
	public final static String getSHA1String(byte[] bytes) {
		return convertByteArrayToHexString(getSHA1Bytes(bytes));
	}

	/**
	 * Calculate the SHA-1 value of a string.
	 * @param s
	 * @return SHA-1 string
	 */
	public final static String getSHA1String(String s) {
		String result = null;

		try {
			result = getSHA1String(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			;
		}

		return result;
	}

	/**
	 * Converting hexadecimal string to byte array.
	 * @param s hexadecimal string
	 * @return byte array
	 */
	public final static byte[] convertHexStringToByteArray(String s) {
		byte[] bytes = null;

		if (s != null) {
			// Whitespace is removed first, so the spaced output of
			// convertByteArrayToHexStringWithSpace round-trips.
			final String sWithoutWhiteSpace = s.replaceAll("\\s", "");
			// An odd trailing digit is dropped, e.g. "ABC" gives one byte, 0xAB; invalid hex
			// digits throw NumberFormatException.
			final int count = sWithoutWhiteSpace.length() / 2;
			bytes = new byte[count];
			for (int i = 0; i < count; i++)
				bytes[i] = (byte) Integer.parseInt(sWithoutWhiteSpace.substring(i * 2, i * 2 + 2), 16);
		}

		return bytes;
	}

} // end public final class DigestUtil
