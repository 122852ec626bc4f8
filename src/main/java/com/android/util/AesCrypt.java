package com.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Streams in the AES Crypt file format (version 2 written; versions 1 and 2 read): AES-256-CBC
 * with a random key and IV, which are kept in the header encrypted under a key derived from the
 * password, each part checked by HMAC-SHA256.
 */
final class AesCrypt {
	/** Header (5), end of extensions (2), IV (16), encrypted IV and key (48), HMAC (32). */
	private static final int HEADER = 5 + 2 + 16 + 48 + 32;
	/** File size modulo 16 (1) and HMAC (32). */
	private static final int TRAILER = 1 + 32;
	private static final int CHUNK = 16 * 1024;

	/** Length of the encrypted form of plainLength bytes (-1 stays unknown). */
	static long encryptedLength(long plainLength) {
		return plainLength < 0 ? -1 : HEADER + (plainLength + 15) / 16 * 16 + TRAILER;
	}

	/** The encrypted form of the stream. */
	static InputStream encrypt(InputStream in, String password) throws IOException {
		return new Encrypter(in, password);
	}

	/** The plain form of an encrypted stream; a wrong password or damaged data throws IOException. */
	static InputStream decrypt(InputStream in, String password) throws IOException {
		return new Decrypter(in, password);
	}

	private static byte[] passwordKey(byte[] iv, String password) throws GeneralSecurityException {
		byte[] secret = password.getBytes(java.nio.charset.StandardCharsets.UTF_16LE);
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		byte[] key = Arrays.copyOf(iv, 32);
		for (int i = 0; i < 8192; i++) {
			sha.update(key);
			sha.update(secret);
			key = sha.digest();
		}
		return key;
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	private static Mac hmac(byte[] key) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac;
	}

	/** Reads until the buffer is full or the stream ends; returns the bytes read. */
	private static int readFully(InputStream in, byte[] buffer, int offset, int count) throws IOException {
		int done = 0;
		while (done < count) {
			int n = in.read(buffer, offset + done, count - done);
			if (n < 0)
				break;
			done += n;
		}
		return done;
	}

	/** Hands out the bytes that fill() produces, chunk by chunk. */
	private abstract static class ChunkStream extends InputStream {
		final InputStream in;
		byte[] out = new byte[0];
		int pos;
		boolean finished;

		ChunkStream(InputStream in) {
			this.in = in;
		}

		/** Puts the next bytes in out; sets finished after the last ones. */
		abstract void fill() throws IOException, GeneralSecurityException;

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			while (pos >= out.length) {
				if (finished)
					return -1;
				pos = 0;
				try {
					fill();
				} catch (GeneralSecurityException e) {
					throw new IOException(e);
				}
			}
			int n = Math.min(count, out.length - pos);
			System.arraycopy(out, pos, buffer, offset, n);
			pos += n;
			return n;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}

	private static final class Encrypter extends ChunkStream {
		final String password;
		Cipher cipher;
		Mac mac;
		long total;

		Encrypter(InputStream in, String password) {
			super(in);
			this.password = password;
		}

		@Override
		void fill() throws IOException, GeneralSecurityException {
			if (cipher == null) {
				out = header();
				return;
			}
			byte[] plain = new byte[CHUNK];
			int n = readFully(in, plain, 0, CHUNK);
			total += n;
			ByteArrayOutputStream chunk = new ByteArrayOutputStream(CHUNK + TRAILER);
			if (n > 0) {
				// A last partial block is filled up with zeros; the trailer tells its real length.
				byte[] encrypted = cipher.update(plain, 0, (n + 15) / 16 * 16);
				mac.update(encrypted);
				chunk.write(encrypted);
			}
			if (n < CHUNK) {
				chunk.write((int) (total % 16));
				chunk.write(mac.doFinal());
				finished = true;
			}
			out = chunk.toByteArray();
		}

		private byte[] header() throws IOException, GeneralSecurityException {
			SecureRandom random = new SecureRandom();
			byte[] iv1 = new byte[16];
			byte[] iv2 = new byte[16];
			byte[] key2 = new byte[32];
			random.nextBytes(iv1);
			random.nextBytes(iv2);
			random.nextBytes(key2);
			byte[] key1 = passwordKey(iv1, password);
			byte[] ivAndKey = new byte[48];
			System.arraycopy(iv2, 0, ivAndKey, 0, 16);
			System.arraycopy(key2, 0, ivAndKey, 16, 32);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key1, iv1).doFinal(ivAndKey);
			ByteArrayOutputStream header = new ByteArrayOutputStream(HEADER);
			header.write(new byte[] { 'A', 'E', 'S', 2, 0, 0, 0 });
			header.write(iv1);
			header.write(sealed);
			header.write(hmac(key1).doFinal(sealed));
			cipher = cipher(Cipher.ENCRYPT_MODE, key2, iv2);
			mac = hmac(key2);
			return header.toByteArray();
		}
	}

	private static final class Decrypter extends ChunkStream {
		final String password;
		Cipher cipher;
		Mac mac;
		/** Read but not yet decrypted; the last TRAILER bytes are always held back. */
		byte[] pending = new byte[0];

		Decrypter(InputStream in, String password) {
			super(in);
			this.password = password;
		}

		@Override
		void fill() throws IOException, GeneralSecurityException {
			if (cipher == null)
				readHeader();
			byte[] raw = Arrays.copyOf(pending, pending.length + CHUNK);
			int n = readFully(in, raw, pending.length, CHUNK);
			int length = pending.length + n;
			boolean end = n < CHUNK;
			// Before the end the last block is held back too: the trailer may cut it short.
			int blocks = end ? length - TRAILER : Math.max(0, (length - TRAILER - 16) / 16 * 16);
			if (blocks < 0 || (end && blocks % 16 != 0))
				throw new EOFException("encrypted data is cut short");
			byte[] encrypted = Arrays.copyOf(raw, blocks);
			pending = Arrays.copyOfRange(raw, blocks, length);
			mac.update(encrypted);
			byte[] plain = cipher.update(encrypted);
			if (plain == null)
				plain = new byte[0];
			if (end) {
				if (!MessageDigest.isEqual(mac.doFinal(), Arrays.copyOfRange(pending, 1, TRAILER)))
					throw new IOException("encrypted data is damaged");
				int last = pending[0] & 0x0f;
				if (last > 0 && plain.length > 0)
					plain = Arrays.copyOf(plain, plain.length - 16 + last);
				finished = true;
			}
			out = plain;
		}

		private void readHeader() throws IOException, GeneralSecurityException {
			DataInputStream data = new DataInputStream(in);
			byte[] head = new byte[5];
			data.readFully(head);
			if (head[0] != 'A' || head[1] != 'E' || head[2] != 'S' || (head[3] != 1 && head[3] != 2))
				throw new IOException("not an AES Crypt file");
			if (head[3] == 2) {
				int extension;
				while ((extension = data.readUnsignedShort()) != 0)
					data.readFully(new byte[extension]);
			}
			byte[] iv1 = new byte[16];
			byte[] sealed = new byte[48];
			byte[] check = new byte[32];
			data.readFully(iv1);
			data.readFully(sealed);
			data.readFully(check);
			byte[] key1 = passwordKey(iv1, password);
			if (!MessageDigest.isEqual(hmac(key1).doFinal(sealed), check))
				throw new IOException("wrong password");
			byte[] ivAndKey = cipher(Cipher.DECRYPT_MODE, key1, iv1).doFinal(sealed);
			cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(ivAndKey, 16, 48), Arrays.copyOf(ivAndKey, 16));
			mac = hmac(Arrays.copyOfRange(ivAndKey, 16, 48));
		}
	}
}
