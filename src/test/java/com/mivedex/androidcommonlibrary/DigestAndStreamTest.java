/*
 * Checks the hex, MD5, SHA-1 and CRC32 helpers and the stream-to-string and stream-to-bytes
 * helpers under Robolectric. A small helper writes test bytes into the app's cache folder, so the
 * file and Uri variants read the same content as the in-memory ones. Each expected digest is
 * compared across string, byte array and file inputs, so all of these paths must agree on the same
 * encoding of the text.
 */
package com.mivedex.androidcommonlibrary;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.mivedex.androidcommonlibrary.general.DigestUtil;
import com.mivedex.androidcommonlibrary.io.StreamUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;

/** Streams and digests. */
@RunWith(RobolectricTestRunner.class)
public class DigestAndStreamTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each call writes to the same cache path, so a second call in one test replaces the first
	 * file's content; the file is returned for the path-based helpers.
	 */
	File file(byte[] data) throws Exception {
		File file = new File(context.getCacheDir(), "data.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		return file;
	}

	@Test
	public void hexRoundTripWithAndWithoutSpaces() {
		byte[] bytes = {0x0A, (byte) 0xFF, 0x00, (byte) 0x80};
		assertEquals("0AFF0080", DigestUtil.convertByteArrayToHexString(bytes));
		assertEquals("0A FF 00 80", DigestUtil.convertByteArrayToHexStringWithSpace(bytes));
		assertEquals("", DigestUtil.convertByteArrayToHexStringWithSpace(new byte[0]));
		assertArrayEquals(bytes, DigestUtil.convertHexStringToByteArray("0AFF0080"));
		// Parsing ignores the spaces that the spaced form adds, so both printed forms round-trip
		// to the same four bytes.
		assertArrayEquals(bytes, DigestUtil.convertHexStringToByteArray("0A FF 00 80"));
		// An odd count of digits drops the last one: "ABC" gives only the byte AB, and the lone C
		// is ignored.
		assertArrayEquals(new byte[] {(byte) 0xAB}, DigestUtil.convertHexStringToByteArray("ABC"));
		assertNull(DigestUtil.convertByteArrayToHexString(null));
	}

	@Test
	public void digestsOfFileBytesAndString() throws Exception {
		assertEquals("900150983CD24FB0D6963F7D28E17F72", DigestUtil.getMD5String("abc"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", DigestUtil.getMD5String("abc".getBytes("UTF-8")));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", DigestUtil.getSHA1String("abc"));
		// The String overloads must hash the UTF-8 bytes, since their output is compared to
		// hashing "abc".getBytes("UTF-8").
		assertArrayEquals(DigestUtil.getSHA1Bytes("abc".getBytes("UTF-8")), DigestUtil.getSHA1Bytes("abc"));
		assertArrayEquals(DigestUtil.getMD5Bytes("abc".getBytes("UTF-8")), DigestUtil.getMD5Bytes("abc"));

		File file = file("abc".getBytes("UTF-8"));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", DigestUtil.getFileMD5String(file.getAbsolutePath()));
		CRC32 crc = new CRC32();
		crc.update("abc".getBytes("UTF-8"));
		assertEquals(crc.getValue(), DigestUtil.getFileCRC32(file.getAbsolutePath()));
		// Missing files do not throw: the CRC32 helper answers 0 and the MD5 helper answers null.
		assertEquals(0, DigestUtil.getFileCRC32("/no/such/file"));
		assertNull(DigestUtil.getFileMD5String("/no/such/file"));
	}

	@Test
	public void streamsToStringAndBytes() throws Exception {
		// Lines are rejoined with "\n" after each one, so "\r\n" collapses to "\n" and a final
		// newline is added even though the input had none.
		assertEquals("one\ntwo\n", StreamUtil.streamToString(new ByteArrayInputStream("one\r\ntwo".getBytes("UTF-8"))));
		assertEquals("", StreamUtil.streamToString(new ByteArrayInputStream(new byte[0])));
		// 200000 bytes, all zero but the last; the 7 at index 199999 makes a lost or truncated
		// final chunk fail the comparison.
		byte[] data = new byte[200000];
		data[199999] = 7;
		assertArrayEquals(data, StreamUtil.getByteArrayFromInputStream(new ByteArrayInputStream(data)));
		File file = file(data);
		assertArrayEquals(data, StreamUtil.getByteArrayFromFile(context, file));
		// Uri.fromFile gives a file Uri, so the Uri helper is checked against the very same bytes
		// as the File helper.
		assertArrayEquals(data, StreamUtil.getByteArrayFromUri(context, Uri.fromFile(file)));
		assertNull(StreamUtil.getByteArrayFromFile(context, new File("/no/such/file")));

		// A 3 by 2 bitmap filled with one color is encoded, decoded back and checked by width and
		// one inner pixel, so the encoding must keep both the size and the exact color.
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		byte[] png = StreamUtil.getByteArrayFromBitmap(bitmap);
		Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(3, decoded.getWidth());
		assertEquals(Color.GREEN, decoded.getPixel(1, 1));
	}
}
