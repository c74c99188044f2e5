/*
 * Readers combine bytes from an offset with the first byte highest; writers all go through
 * toBytes, which fills the array from its end and keeps only the value's low bytes. The checksum
 * takes three steps: start from checksumInit, pass every chunk in order through checksumUpdate
 * while carrying the state along, then mask the result with checksumFinal.
 */
package com.fennovo.libsharkwifiupgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Byte, checksum and log helpers of the Wi-Fi upgrade protocol. Numbers travel big-endian.
 */
public class Utils {

	public static void log(String msg) {
		System.out.println("SharkWifiUpgrade: " + msg);
	}

	public static void logError(String msg) {
		System.err.println("SharkWifiUpgrade: " + msg);
	}

	public static int getUInt8(byte[] data, int off) {
		return data[off] & 0xFF;
	}

	public static int getUInt16(byte[] data, int off) {
		return (getUInt8(data, off) << 8) | getUInt8(data, off + 1);
	}

	/**
	 * All eight bytes go into a signed long, so a first byte of 0x80 or more gives a negative
	 * result.
	 */
	public static long getInt64(byte[] data, int off) {
		long value = 0;
		for (int i = 0; i < 8; i++)
			value = (value << 8) | getUInt8(data, off + i);
		return value;
	}

	/**
	 * Higher bytes are dropped: int16ToBytes(0x12345) gives 0x23 0x45, and int8ToBytes(300) gives
	 * 0x2C.
	 */
	private static byte[] toBytes(long value, int size) {
		byte[] data = new byte[size];
		for (int i = size - 1; i >= 0; i--, value >>= 8)
			data[i] = (byte) value;
		return data;
	}

	public static byte[] int8ToBytes(int value) {
		return toBytes(value, 1);
	}

	public static byte[] int16ToBytes(int value) {
		return toBytes(value, 2);
	}

	public static byte[] mediumIntToBytes(int value) {
		return toBytes(value, 3);
	}

	public static byte[] int64ToBytes(long value) {
		return toBytes(value, 8);
	}

	// 24-bit checksum (CRC-24, polynomial 0x864CFB), sent as a medium int //
	public static int checksumInit() {
		return 0xB704CE;
	}

	public static int checksumUpdate(int state, byte[] data, int off, int len) {
		for (int i = off; i < off + len; i++) {
			state ^= (data[i] & 0xFF) << 16;
			for (int bit = 0; bit < 8; bit++) {
				// A shift can set bit 24; the xor with 0x1864CFB clears it and applies the
				// polynomial, which keeps the state within 24 bits.
				state <<= 1;
				if ((state & 0x1000000) != 0)
					state ^= 0x1864CFB;
			}
		}
		return state;
	}

	public static int checksumFinal(int state) {
		return state & 0xFFFFFF;
	}

	// MD5 of the file's content, or null when it cannot be read //
	public static byte[] md5sum(File file) {
		if (file == null)
			return null;
		try (InputStream input = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			// The loop stops when read returns 0 or -1.
			for (int len; (len = input.read(buffer)) > 0; )
				digest.update(buffer, 0, len);
			return digest.digest();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 0 when equal, else the sign of the first differing unsigned byte or of the length difference //
	public static int compareBytes(byte[] a, byte[] b) {
		for (int i = 0; i < a.length && i < b.length; i++) {
			// Bytes compare as unsigned: 0x80 against 0x01 gives 127, and {1} against {1, 0} gives
			// -1 from the lengths.
			int diff = (a[i] & 0xFF) - (b[i] & 0xFF);
			if (diff != 0)
				return diff;
		}
		return a.length - b.length;
	}

	public static String toHexString(byte[] data) {
		StringBuilder buf = new StringBuilder();
		// Each byte becomes two lowercase digits; an empty array gives an empty string.
		for (byte b : data)
			buf.append(String.format("%02x", b & 0xFF));
		return buf.toString();
	}
}
