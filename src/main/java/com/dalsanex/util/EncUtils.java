/*
 * Uses one AES-128 key per instance, the first 16 bytes of a SHA-256 digest, in CBC mode with
 * PKCS5 padding. Encryption writes a fresh 16-byte IV ahead of the ciphertext, and decryption
 * reads those 16 bytes back as its IV. Both directions stream through copy and delete the source
 * only after it returns.
 */
package com.dalsanex.util;

import com.dalsanex.http.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts files into the vault and back with AES; each encrypted file starts with its own
 * random IV. The source file goes once its copy is written.
 */
public class EncUtils {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private final SecretKeySpec key;

	public EncUtils() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.dalsanex.util.EncUtils".getBytes("UTF-8"));
			key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean encryptAndCopy(File src, File dst) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		dst.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(dst);
		out.write(iv);
		// copy either returns true or throws, so false here means only that the source could not
		// be deleted; when copy throws, the source stays.
		return copy(new FileInputStream(src), new CipherOutputStream(out, cipher)) && src.delete();
	}

	public boolean decryptAndCopy(File src, File dst) throws Exception {
		InputStream in = new FileInputStream(src);
		byte[] iv = new byte[16];
		// A file shorter than an IV is refused before any cipher work and is left in place.
		if (in.read(iv) != iv.length) {
			in.close();
			return false;
		}
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return copy(new CipherInputStream(in, cipher), new FileOutputStream(dst)) && src.delete();
	}

	private static boolean copy(InputStream in, OutputStream out) throws Exception {
		try {
			new HttpUtils().copy(in, out);
		} finally {
			// Both streams are closed even when copying throws; closing the cipher output stream
			// is what writes the final padded block.
			in.close();
			out.close();
		}
		return true;
	}
}
