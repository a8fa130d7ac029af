/*
 * Reads a short configuration string stored as a trailer at the very end of a file, parsing it
 * backwards from the last byte. In file order the trailer is the comment bytes, a little-endian
 * 16-bit comment length, a one-byte encryption flag, the version text, a little-endian 16-bit
 * version length and the ASCII marker MCPT. Only version "1.1" carries a comment. When the flag is
 * 1 and a key is given, the comment is DES-CBC decrypted before being returned as UTF-8 text. Any
 * failure along the way yields null.
 */
package com.syrimex.market.feature.commentconfig;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class ApkCommentReader {

	/**
	 * Fixed 8-byte IV for the DES-CBC decryption; DES works on 64-bit blocks, so CBC needs exactly
	 * 8 bytes here.
	 */
	private static final byte[] ivBytes = new byte[] { 0x01, 0x03, 0x01, 0x04, 0x05, 0x02, 0x00, 0x01 };

	/**
	 * Positioned read that fills the whole buffer or throws EOFException, which readComment turns
	 * into a null result.
	 */
	private static void readAt(RandomAccessFile raf, long offset, byte[] buffer) throws IOException {
		raf.seek(offset);
		raf.readFully(buffer);
	}

	public static String readComment(File file, String key) {

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");

			// The trailer is read backwards from the end of the file
			long offset = 0;
			String version = null;
			byte[] mcpt = "MCPT".getBytes("UTF-8");
			int mcptLen = mcpt.length;
			byte[] mcptBuf = new byte[mcptLen];
			// Example for a 1000-byte file: the marker is read at 996; with a version length of 3,
			// the length sits at 994 and "1.1" at 991. The flag is then at 990, the comment length
			// at 988 and a 20-byte comment at 968.
			readAt(raf, (offset = raf.length() - mcptLen), mcptBuf);
			if (Arrays.equals(mcptBuf, mcpt)) {
				// MCPT
				byte[] versionLengthBuffer = new byte[2];
				offset -= 2;
				readAt(raf, offset, versionLengthBuffer);
				// Lengths are signed 16-bit values: bytes 0x03 0x00 give 3, but anything above
				// 32767 comes out negative, so the array allocation throws and the method returns
				// null.
				int versionLength = (int) readLittleEndianShort(versionLengthBuffer);
				byte[] versionBuffer = new byte[versionLength];
				readAt(raf, (offset -= versionLength), versionBuffer);
				version = new String(versionBuffer, "UTF-8");
			}

			boolean encrypt = false;
			byte[] commentBuffer = null;
			// Without the marker, version stays null. With any version other than "1.1",
			// commentBuffer stays null, so the String constructor below throws and the method
			// returns null.
			if ("1.1".equals(version)) {
				byte[] encryptRead = new byte[1];
				readAt(raf, --offset, encryptRead);
				encrypt = encryptRead[0] == 1;
				byte[] commentLengthBuffer = new byte[2];
				offset -= 2;
				readAt(raf, offset, commentLengthBuffer);
				int commentLength = (int) readLittleEndianShort(commentLengthBuffer);
				byte[] commentContent = new byte[commentLength];
				readAt(raf, (offset -= commentLength), commentContent);

				commentBuffer = commentContent;
			}

			// An empty key skips decryption even when the flag is set, so the stored bytes are
			// returned as text. DESKeySpec uses the first 8 key bytes and throws if there are
			// fewer.
			if (encrypt && key.length() > 0) {
				byte[] bytes = key.getBytes("UTF-8");
				DESKeySpec desKeySpec = new DESKeySpec(bytes);
				SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivBytes);
				cipher.init( Cipher.DECRYPT_MODE, secretKey, paramSpec);
				commentBuffer = cipher.doFinal(commentBuffer);
			}
			raf.close();
			return new String(commentBuffer, "UTF-8");
		} catch (Exception e) {
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only when something above threw; every I/O, format or decryption error ends here
		// as null.
		return null;
	}

	private static short readLittleEndianShort(byte[] buffer) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(2);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.put(buffer[0]);
		byteBuffer.put(buffer[1]);
		return byteBuffer.getShort(0);
	}
}
