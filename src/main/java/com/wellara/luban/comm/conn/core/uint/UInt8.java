/*
 * Wraps an unsigned 8-bit value held in a byte, written and read as one byte on a Netty ByteBuf.
 */
package com.wellara.luban.comm.conn.core.uint;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt8 {
	/**
	 * Shared instances for 0, 1 and 2. Each one sits at the index equal to its value, so of
	 * returns them without allocating.
	 */
	private final static UInt8[] CACHE = {
			new UInt8(((byte) 0)),
			new UInt8(((byte) 1)),
			new UInt8(((byte) 2)),
	};

	public static final int UINT8_MAX = 0xFF;
	public static final int SIZE = 1;

	private final byte value;

	public static UInt8 of(int value) {
		if (value < CACHE.length && value >= 0) {
			return CACHE[value];
		}

		// Only 0..255 pass the mask check. Values from 128 up are stored as negative bytes, for
		// example 200 as -56, and intValue masks them back to 200.
		ConnUtils.checkArgument((value & 0xFF) == value);
		return new UInt8((byte) (value & 0xFF));
	}

	private UInt8(byte value) {
		this.value = value;
	}

	public int intValue() {
		return value & 0xFF;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UInt8 uInt8 = (UInt8) o;

		return value == uInt8.value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return "UInt8{" + intValue() + "}";
	}

	public void writeToByteBuf(ByteBuf byteBuf) {
		byteBuf.writeByte(value);
	}

	public static UInt8 readFromByteBuf(ByteBuf byteBuf) {
		// readUnsignedByte yields 0..255, which always passes the check in of.
		return UInt8.of(byteBuf.readUnsignedByte());
	}
}
