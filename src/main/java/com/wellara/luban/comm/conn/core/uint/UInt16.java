/*
 * Wraps an unsigned 16-bit value held in an int. It is written and read as two bytes on a Netty
 * ByteBuf and carried through Android Parcels as a full int. of shares one instance for zero and
 * rejects anything outside 0..0xFFFF through ConnUtils.checkArgument.
 */
package com.wellara.luban.comm.conn.core.uint;

import android.os.Parcel;
import android.os.Parcelable;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import io.netty.buffer.ByteBuf;

public final class UInt16 implements Parcelable {
	public static final int UINT16_MAX = 0xFFFF;
	public final static int SIZE = 2;

	private final static UInt16 ZERO = new UInt16(0);

	private final int value;

	public static UInt16 of(int value) {
		if (value == 0) {
			return ZERO;
		}

		// The mask keeps only the low 16 bits, so the check passes 65535 but fails 65536 and -1.
		ConnUtils.checkArgument((value & 0xFFFF) == value);
		return new UInt16(value & 0xFFFF);
	}

	private UInt16(int value) {
		this.value = value;
	}

	public int intValue() {
		return value & 0xFFFF;
	}

	public void writeToByteBuf(ByteBuf byteBuf) {
		// writeShort stores the low 16 bits, so 0xFFFF goes out as bytes FF FF, and
		// readFromByteBuf reads them back unsigned as 65535.
		byteBuf.writeShort(value);
	}

	public static UInt16 readFromByteBuf(ByteBuf byteBuf) {
		return UInt16.of(byteBuf.readUnsignedShort());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UInt16 uInt16 = (UInt16) o;

		return value == uInt16.value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		// Prints hex, for example 300 shows as UInt16{0x12c}.
		return "UInt16{0x" + Integer.toHexString(value) + "}";
	}

	public static final Creator<UInt16> CREATOR = new Creator<UInt16>() {
		@Override
		public UInt16 createFromParcel(Parcel source) {
			return new UInt16(source);
		}

		@Override
		public UInt16[] newArray(int size) {
			return new UInt16[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(value);
	}

	protected UInt16(Parcel in) {
		this.value = in.readInt();
	}
}
