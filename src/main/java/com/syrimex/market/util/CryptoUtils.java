package com.syrimex.market.util;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CryptoUtils {

    private static final byte[] DES_KEY = new StringBuilder("KEY_HERE").reverse().toString().getBytes();

    public static byte[] encrypt(final byte[] data) {
        try {
            // 生成一个可信任的随机数源
            SecureRandom sr = new SecureRandom();

            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(DES_KEY);

            // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);

            // Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");

            // 用密钥初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);

            // 正式执行加密操作
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] decrypt(final byte[] data) {
        try {
            // 生成一个可信任的随机数源
            SecureRandom sr = new SecureRandom();

            // 从原始密钥数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(DES_KEY);

            // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);

            // Cipher对象实际完成解密操作
            Cipher cipher = Cipher.getInstance("DES");

            // 用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, key, sr);

            // 正式执行解密操作
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String encryptToBase64(final String source) {
        try {
            return Base64Codec.encode(encrypt(source.getBytes("utf-8")));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decryptFromBase64(final String source) {
        try {
            return new String(decrypt(Base64Codec.decode(source)), "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This class implements the Base64 character encoding as is
     * defined in RFC1521: MIME (Multipurpose Internet Mail Extensions)
     * Part One: Mechanisms for Specifying and Describing the Format of
     * Internet Message Bodies.
     */
    static final class Base64Codec {
        /**
         * Base64 Alphabet as is defined in RFC1521.
         */
        static String base64Alphabet =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

        /**
         * Table of valid base64 alphabet characters.
         */
        static byte[] encodeTable;

        static {
            encodeTable = new byte[64];
            for (int i = 0; i < 64; i++) {
                encodeTable[i] = (byte) base64Alphabet.charAt(i);
            }
        }

        /**
         * Encode a byte array of data with Base64 encoding.
         *
         * @param   data        Byte array of data to encode
         * @return  String      Base64 encoded representation of given byte array
         */
        public static String encode(byte[] data)
        {
            // Allocate the byte array for the resulting string
            int length = data.length;
            int count = 0;
            byte oldbyte = 0;
            byte[] outstring = new byte[(length+2) / 3 * 4 + length/72];
            int outpos = 0;
            int linecount=0;

            // Process every three bytes of input
            for (int i=0; i < length ; i++)
            {
                // Get the next byte
                byte b = data[i];
                count++;

                switch (count)
                {
                    case 1: outstring[outpos++] = encodeTable[(b>>2) & 0x3F];
                        break;
                    case 2: outstring[outpos++] = encodeTable[((oldbyte<<4) & 0x30)
                            + ((b>>4) & 0x0F)];
                        break;
                    case 3: outstring[outpos++] = encodeTable[((oldbyte<<2) & 0x3C)
                            + ((b>>6) & 0x03)];
                        outstring[outpos++] = encodeTable[b & 0x3F];
                        count = 0;
                        break;
                }

                // Remember for the next round
                oldbyte = b;
                if (++linecount >= 72)
                {
                    // Insert a line break after every 72 input bytes
                    outstring[outpos++] = (byte) '\n';
                    linecount = 0;
                }
            }

            // Now we may have one or two bytes left...take
            // care of that by padding with ='s.
            switch(count)
            {
                case 1:
                    outstring[outpos++] = encodeTable[(oldbyte<<4) & 0x30];
                    outstring[outpos++] = (byte)'=';
                    outstring[outpos++] = (byte)'=';
                    break;
                case 2:
                    outstring[outpos++] = encodeTable[(oldbyte<<2) & 0x3c];
                    outstring[outpos++] = (byte)'=';
                    break;
            }

            // Return the results
            return new String(outstring);
        }

        /**
         * Decode a Base64 string representation of a byte array.
         *
         * @param   data        Base64 string to decode
         * @return  byte[]      Resulting array of decoded bytes
         */
        public static byte[] decode(String data) {
            data = data.replace("\n", "");
            // Compute the byte array size (if available)
            int padcount1 = data.endsWith("=") ? 1 : 0;
            int padcount = data.endsWith("==") ? padcount1 + 1 : padcount1;

            // Allocate the byte array to be returned
            byte[] bytearray = new byte[(data.length() + 3) / 4 * 3 - padcount];

            int charcount = 0;
            int bytecount = 0;


            // Process each character or subset of 4 characters
            try {
                for (; charcount < data.length(); charcount++) {

                    // Get the value of the next character
                    int c = base64Alphabet.indexOf(data.charAt(charcount));
                    if (c == -1) break;

                    switch (charcount % 4) {
                        case 0:
                            bytearray[bytecount] = (byte) (c << 2);
                            break;
                        case 1:
                            bytearray[bytecount++] |= (byte) ((c >> 4) & 3);
                            bytearray[bytecount] = (byte) ((c & 15) << 4);
                            break;
                        case 2:
                            bytearray[bytecount++] |= (byte) ((c >> 2) & 15);
                            bytearray[bytecount] = (byte) ((c & 3) << 6);
                            break;
                        case 3:
                            bytearray[bytecount++] |= (byte) (c & 63);
                            break;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                return bytearray;
            }

            // Return the results
            return bytearray;
        }
    }
}
