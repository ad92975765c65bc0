package se.simbio.encryption;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the simbiose Encryption library: encrypts and decrypts strings with the
 * Builder's settings. The key text is hashed with the digest algorithm, the secret key derived
 * from that hash and the salt (secret key type, e.g. PBKDF2WithHmacSHA1, with the iteration
 * count and key length), and the text run through the cipher algorithm (e.g. AES/CBC) with the
 * iv; the encrypted text is Base64 in the given mode, so decrypt(encrypt(x)) gives x.
 */
public class Encryption {

	private final Builder builder;
	private final Charset charset;
	private final SecretKeySpec key;
	private final SecureRandom random;

	private Encryption(Builder builder) throws NoSuchAlgorithmException {
		this.builder = builder;
		charset = Charset.forName(builder.charsetName);
		byte[] hash = MessageDigest.getInstance(builder.digestAlgorithm).digest(builder.key.getBytes(charset));
		PBEKeySpec spec = new PBEKeySpec(Base64.encodeToString(hash, Base64.NO_WRAP).toCharArray(),
				builder.salt.getBytes(charset), builder.iterationCount, builder.keyLength);
		try {
			key = new SecretKeySpec(SecretKeyFactory.getInstance(builder.secretKeyType).generateSecret(spec).getEncoded(),
					builder.algorithm.split("/")[0]);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		}
		random = SecureRandom.getInstance(builder.secureRandomAlgorithm);
	}

	public String encrypt(String data) throws GeneralSecurityException {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(charset)), builder.base64Mode);
	}

	public String decrypt(String data) throws GeneralSecurityException {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, builder.base64Mode)), charset);
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(builder.algorithm);
		cipher.init(mode, key, new IvParameterSpec(builder.iv), random);
		return cipher;
	}

	public static class Builder {

		private byte[] iv;
		private String key;
		private String salt;
		private int keyLength;
		private String charsetName;
		private int iterationCount;
		private String digestAlgorithm;
		private int base64Mode;
		private String algorithm;
		private String secureRandomAlgorithm;
		private String secretKeyType;

		public Builder setIv(byte[] iv) {
			this.iv = iv;
			return this;
		}

		public Builder setKey(String key) {
			this.key = key;
			return this;
		}

		public Builder setSalt(String salt) {
			this.salt = salt;
			return this;
		}

		public Builder setKeyLength(int keyLength) {
			this.keyLength = keyLength;
			return this;
		}

		public Builder setCharsetName(String charsetName) {
			this.charsetName = charsetName;
			return this;
		}

		public Builder setIterationCount(int iterationCount) {
			this.iterationCount = iterationCount;
			return this;
		}

		public Builder setDigestAlgorithm(String digestAlgorithm) {
			this.digestAlgorithm = digestAlgorithm;
			return this;
		}

		public Builder setBase64Mode(int base64Mode) {
			this.base64Mode = base64Mode;
			return this;
		}

		public Builder setAlgorithm(String algorithm) {
			this.algorithm = algorithm;
			return this;
		}

		public Builder setSecureRandomAlgorithm(String secureRandomAlgorithm) {
			this.secureRandomAlgorithm = secureRandomAlgorithm;
			return this;
		}

		public Builder setSecretKeyType(String secretKeyType) {
			this.secretKeyType = secretKeyType;
			return this;
		}

		public Encryption build() throws NoSuchAlgorithmException {
			return new Encryption(this);
		}
	}
}
