// Stand-in for the platform's byte strings: an unchangeable run of bytes.
package com.e1c.g5rt.bytes;

/**
 * An unchangeable run of bytes.
 */
public final class ByteString {
	private final byte[] bytes;

	private ByteString(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @param bytes the bytes, copied.
	 * @return the byte string.
	 */
	public static ByteString copyFrom(byte[] bytes) {
		return new ByteString(bytes.clone());
	}

	/**
	 * @return the byte string's own array, not a copy: it must not be changed.
	 */
	public byte[] asUnsafeByteArray() {
		return bytes;
	}
}
