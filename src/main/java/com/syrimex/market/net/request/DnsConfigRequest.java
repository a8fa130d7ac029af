/*
 * Fetches an encrypted host configuration with a GET request and decrypts it into a DnsConfig. The
 * constructor reads an RSA public key from the asset "rsa_public_key.der" and generates a random
 * 8-byte DES key. It encrypts that key with RSA-OAEP and places the Base64, URL-encoded result in
 * the query together with the device GUID. The DES key is kept in desKey so parseResponse can
 * decrypt the Base64 reply with DES/ECB/PKCS5Padding and pass the text to DnsConfig.parse.
 * collectParams returns null, since every input travels in the URL.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.android.volley.Request;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.dns.DnsConfig;
import com.syrimex.market.net.http.NameValuePair;
import com.syrimex.market.util.Base64Util;
import com.syrimex.market.util.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;

public class DnsConfigRequest extends SelroVanRequest {
	/**
	 * Holds the DES key made in the constructor. It must be the same bytes that were sent
	 * encrypted, or decrypting the reply fails and parseResponse returns null.
	 */
	private byte[] desKey;

	@Override
	public final Object parseResponse(String responseContent) throws JSONException {
		return decryptResponse(responseContent);
	}

	public DnsConfigRequest(Context context, final ResponseListener<DnsConfig> callback) {
		// The method name passed up is null, because the URL and the GET method are set directly
		// below.
		super(context, null, callback);

		String desEncrypt = encryptDesKey(context);
		// When the key cannot be prepared, the constructor returns early and leaves httpMethod and
		// url as the superclass set them.
		if (desEncrypt == null) {
			return;
		}

		httpMethod = Request.Method.GET;
		// The query carries the encrypted key, the device GUID and a fixed client version string.
		url = "http://config.market.example/config/api/v1/hosts?key=" + desEncrypt + "&guid=" + DeviceUtil.getGuid(context) + "&clientVersion=" + "33030500";
	}

	/**
	 * Reads the whole asset into memory in 1024-byte chunks, and returns null when the asset
	 * cannot be opened or read.
	 */
	private static byte[] readPublicKey(Context context) {
		InputStream is;
		try {
			is = context.getAssets().open("rsa_public_key.der");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		final BufferedInputStream bis = new BufferedInputStream(is);
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
		try {
			byte[] buff = new byte[1024];
			int count;
			while ((count = bis.read(buff)) != -1) {
				byteArrayOutputStream.write(buff, 0, count);
			}
			return byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed in finally whether reading succeeded or not, and closing the
			// ByteArrayOutputStream has no effect on its already copied bytes.
			try {
				bis.close();
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private String encryptDesKey(Context context) {
		byte[] publicKeyByte = readPublicKey(context);
		if (publicKeyByte == null) {
			return null;
		}

		// SecureRandom fills 8 bytes, which is the key length that DESKeySpec reads.
		Random random = new SecureRandom();
		byte[] key = new byte[8];
		random.nextBytes(key);
		desKey = key;

		if (desKey == null) {
			return null;
		}

		byte[] encryptedDes = null;
		try {
			byte[] data = desKey;
			// The server must decrypt with the private key of the matching pair and the same OAEP
			// SHA-1 with MGF1 padding.
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
			X509EncodedKeySpec priPKCS8;
			// The asset bytes are read as an X.509 SubjectPublicKeyInfo encoding, which is the
			// format X509EncodedKeySpec expects.
			priPKCS8 = new X509EncodedKeySpec(publicKeyByte);
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyf.generatePublic(priPKCS8);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encryptedDes = cipher.doFinal(data);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchPaddingException e) {
			e.printStackTrace();
		}
		if (encryptedDes == null) {
			return null;
		}

		try {
			// The Base64 text is URL-encoded so that characters such as '+' or '=' survive as a
			// query value.
			return URLEncoder.encode(Base64Util.encode(encryptedDes), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reverses the reply encoding in three steps: Base64-decode, DES-decrypt with desKey, then
	 * read the bytes as UTF-8 and parse. Any exception, including a null desKey left by a failed
	 * constructor, is printed and gives null.
	 */
	private DnsConfig decryptResponse(String responseString) throws JSONException {
		try {
			byte[] byteKey = desKey;
			byte[] byteString = Base64Util.decode(responseString);
			DESKeySpec desKeySpec = new DESKeySpec(byteKey);
			SecretKeyFactory desFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey;
			secretKey = desFactory.generateSecret(desKeySpec);
			Cipher ch = Cipher.getInstance("DES/ECB/PKCS5Padding");
			ch.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] resultBytes = ch.doFinal(byteString);
			String finalString = new String(resultBytes, "UTF-8");
			return DnsConfig.parse(finalString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final List<NameValuePair> collectParams() throws JSONException {
		return null;
	}

}
