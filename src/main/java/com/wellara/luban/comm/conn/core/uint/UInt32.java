/*
 * Wraps an unsigned 32-bit value stored in a signed int, written and read as four bytes on a Netty
 * ByteBuf. of accepts 0..0xFFFFFFFF and reuses one zero instance.
 */
package com.wellara.luban.comm.conn.core.uint;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt32 {
	public static final long UINT32_MAX = 0xFFFF_FFFFL;

	private static final UInt32 ZERO = new UInt32(0);

	public final int rawValue;

	public static UInt32 of(long value) {
		if (value == 0) {
			return ZERO;
		}

		ConnUtils.checkArgument((value & 0xFFFFFFFFL) == value);
		// Values above Integer.MAX_VALUE are kept as negative ints, so 0xFFFFFFFF is stored as -1.
		// longValue masks it back to 4294967295.
		return new UInt32((int) (0xFFFFFFFFL & value));
	}

	private UInt32(int rawValue) {
		this.rawValue = rawValue;
	}

	public long longValue() {
		return rawValue & 0xFFFFFFFFL;
	}

	public void writeToByteBuf(ByteBuf byteBuf) {
		byteBuf.writeInt(rawValue);
	}

	public static UInt32 readFromByteBuf(ByteBuf byteBuf) {
		return UInt32.of(byteBuf.readUnsignedInt());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UInt32 uInt32 = (UInt32) o;

		return rawValue == uInt32.rawValue;
	}

	@Override
	public int hashCode() {
		return rawValue;
	}

	@Override
	public String toString() {
		return "UInt32{" + longValue() + "}";
	}
}
