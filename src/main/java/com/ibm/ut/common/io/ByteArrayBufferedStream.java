package com.ibm.ut.common.io;

import java.io.ByteArrayOutputStream;

/**
 * Creates a buffered stream from a byte array. This makes it easier to manipulate the stream.
 * 
 *
 */
public class ByteArrayBufferedStream extends ByteArrayOutputStream {
	
	/**
	 * Write a batch of bytes to an index location in the buffer.
	 * 
	 * @param index
	 *            the location to write the bytes
	 * @param bytes
	 *            the list of bytes to write
	 */
	public void insert(int index, byte[] bytes) {
		byte[] newBuffer = new byte[size() + bytes.length];
		for (int i = 0; i < index; i++) {
			// Copy from 0 to index
			newBuffer[i] = buf[i];
		}
		for (int b = 0; b < bytes.length; b++) {
			// Copy the insert
			newBuffer[index + b] = bytes[b];
		}
		for (int i = index; i < size(); i++) {
			// Copy the rest
			newBuffer[bytes.length + i] = buf[i];
		}
		buf = newBuffer;
		count = newBuffer.length;
	}

	public int lastIndexOf(byte b) {
		for (int i = size() - 1; i >= 0; i--) {
			if (buf[i] == b)
				return i;
		}
		return -1;
	}

	public int indexOf(byte b) {
		for (int i = 0; i < size(); i++) {
			if (buf[i] == b)
				return i;
		}
		return -1;
	}
}
