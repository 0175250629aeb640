/*
 * Wraps a 64-bit value stored in a long, written and read as eight bytes on a Netty ByteBuf, with
 * one shared zero instance.
 */
package com.wellara.luban.comm.conn.core.uint;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt64 {
	public static final long UINT64_MAX = 0xFFFF_FFFF_FFFF_FFFFL;

	private static final UInt64 ZERO = new UInt64(0);

	public final long rawValue;

	public static UInt64 of(long value) {
		if (value == 0) {
			return ZERO;
		}

		// Masking with all 64 bits set leaves any long unchanged, so this check accepts every
		// value, negatives included.
		ConnUtils.checkArgument((value & UINT64_MAX) == value);
		return new UInt64(value);
	}

	private UInt64(long rawValue) {
		this.rawValue = rawValue;
	}

	public long longValue() {
		// The same mask returns rawValue as it is, so a value with its top bit set comes back
		// negative: all bits set gives -1.
		return rawValue & UINT64_MAX;
	}

	public void writeToByteBuf(ByteBuf byteBuf) {
		byteBuf.writeLong(rawValue);
	}

	public static UInt64 readFromByteBuf(ByteBuf byteBuf) {
		return UInt64.of(byteBuf.readLong());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UInt64 uInt64 = (UInt64) o;

		return rawValue == uInt64.rawValue;
	}

	@Override
	public int hashCode() {
		return (int) rawValue;
	}

	@Override
	public String toString() {
		return "UInt64{" + rawValue + "}";
	}
}
