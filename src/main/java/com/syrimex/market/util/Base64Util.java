/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back, using a
 * 64-character alphabet and a reverse table built once at class load. Decoding skips characters
 * outside the table and returns null when the count of remaining characters is not a multiple of
 * four. Null or empty input decodes to an empty array.
 */
package com.syrimex.market.util;

import java.util.Arrays;

/**
 * Base64编码解码实现工具类。
 * <p>解码会返回{@code null}值，请谨慎处理！
 *
 */
public final class Base64Util {

	/**
	 * Base64编码字典。
	 */
	private static final char[] ENCODE_TABLE = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").toCharArray();

	/**
	 * Base64解码字典。
	 */
	private static final int [] DECODE_TABLE = new int[256];

	static {
		Arrays.fill(DECODE_TABLE, -1);
		for(int i = 0, len = ENCODE_TABLE.length; i < len; i++) {
			char ic = ENCODE_TABLE[i];
			DECODE_TABLE[ic] = i;
		}
		// '=' maps to 0 rather than -1, so padding passes the length check and adds zero bits.
		DECODE_TABLE['='] = 0;
	}

	/**
	 * Base64编码算法实现。
	 */
	private static char[] encodeBytes(byte[] data) {
		int dataLength = (data != null) ? data.length : 0;
		int padLength = dataLength % 3;
		int dLenBase3 = (dataLength / 3) * 3;
		// Output has four chars for each started three-byte group: 4 bytes gives 2 groups, which
		// is 8 chars.
		int usedLength = (dataLength > 0 ? (dataLength - 1) / 3 + 1 : 0) << 2;
		char out[] = new char[usedLength];
		int outCharIndex = 0;
		int dataIndex = 0;
		// 分组编码
		for (; dataIndex < dLenBase3;) {
			// 1组3字节，24位
			int i = ((data[dataIndex++] & 0xff) << 16) | ((data[dataIndex++] & 0xff) << 8) | (data[dataIndex++] & 0xff);
			out[outCharIndex++] = ENCODE_TABLE[(i >>> 18) & 0x3f];
			out[outCharIndex++] = ENCODE_TABLE[(i >>> 12) & 0x3f];
			out[outCharIndex++] = ENCODE_TABLE[(i >>> 6) & 0x3f];
			out[outCharIndex++] = ENCODE_TABLE[i & 0x3f];
		}
		if (padLength > 0) {
			// 处理剩余的1或2个字节，并以'='填充
			int i = ((data[dataIndex++] & 0xff) << 10);
			if (padLength == 2) {
				i |= (data[data.length - 1] & 0xff) << 2;
			}
			out[usedLength - 4] = ENCODE_TABLE[i >> 12];
			out[usedLength - 3] = ENCODE_TABLE[(i >>> 6) & 0x3f];
			if (padLength == 2) {
				out[usedLength - 2] = ENCODE_TABLE[i & 0x3f];
			} else {
				out[usedLength - 2] = '=';
			}
			out[usedLength - 1] = '=';
		}
		return out;
	}

	/**
	 * 将输入字节数据以Base64编码为字符串，返回它。
	 *
	 * @param data 输入的字节数据。
	 * @return 编码后的字符串。
	 */
	public static final String encode(byte[] data) {
		return new String(encodeBytes(data));
	}

	/**
	 * 将Base64字符串解码为字节数组，返回它。
	 * @param base64String 需要进行解码的字符串。
	 * @return 解码后的字节数组；有效字符数不是4的倍数时返回{@code null}。
	 */
	public static final byte[] decode(String base64String) {
		int base64StringLen = (base64String != null) ? base64String.length() : 0;
		if(base64StringLen == 0) {
			return new byte[0];
		}
		// Sanity test: length
		int unknownCharCount = 0;
		for(int dataIndex = 0; dataIndex < base64StringLen; dataIndex++) {
			int charCode = base64String.charAt(dataIndex);
			if(DECODE_TABLE[charCode] < 0) {
				unknownCharCount++;
			}
		}
		if((base64StringLen - unknownCharCount) % 4 != 0) {
			return null;
		}
		// 从末尾向前统计填充字符'='的个数
		int bytesNeeded = 0;
		int tailIndex = base64StringLen;
		// Walks back over trailing chars that decode to 0 or less and counts only the '=' among
		// them; the first char with a positive value stops the walk.
		while (tailIndex > 1) {
			tailIndex--;
			if (DECODE_TABLE[base64String.charAt(tailIndex)] > 0) {
				break;
			}
			if (base64String.charAt(tailIndex) == '=') {
				bytesNeeded++;
			}
		}
		// Each valid char carries 6 bits; e.g. "TQ==" gives 4*6/8 = 3 bytes, minus 2 pads, which
		// is 1 byte.
		int bytesExpected = ((base64StringLen - unknownCharCount) * 6 >> 3) - bytesNeeded;

		byte[] binaryData = new byte[bytesExpected];
		// Decode all the chars:
		int base64Reading = 0;
		for(int bytesWriten = 0; bytesWriten < bytesExpected;) {
			// step 1: read 4 chars convert them into 3 octets
			int base64Byte, j = 0;
			int four6bitsInOne24 = 0;
			// read 4 bytes as 'base64Byte', skipping unknown chars
			while (j < 4) {
				base64Byte = DECODE_TABLE[base64String.charAt(base64Reading++)];
				if (base64Byte >= 0) {
					four6bitsInOne24 = four6bitsInOne24 | (base64Byte << (18 - j * 6));
				} else {
					// Undoing the step means a skipped char does not count toward the four.
					j--;
				}
				j++;
			}
			// 写入最多3个字节
			binaryData[bytesWriten++] = (byte) (four6bitsInOne24 >> 16);
			// These checks drop the zero bytes that padding would add in the last group.
			if (bytesWriten < bytesExpected) {
				binaryData[bytesWriten++] = (byte) (four6bitsInOne24 >> 8);
				if (bytesWriten < bytesExpected) {
					binaryData[bytesWriten++] = (byte) four6bitsInOne24;
				}
			}
		}
		return binaryData;
	}

}
