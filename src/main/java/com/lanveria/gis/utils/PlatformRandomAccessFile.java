/*
 * Reads and writes binary files whose numbers are little-endian, on top of a RandomAccessFile
 * whose own methods are big-endian. Each multi-byte read or write passes through the shared 8-byte
 * buffer bb to swap the byte order, and calls on one instance are not synchronized. Strings carry
 * a length prefix and are decoded and encoded as Shift_JIS or with the platform default charset,
 * depending on IsShiftJIS; dates are stored as 64-bit tick counts. close must come last, because
 * it sets fs and bb to null and any later call then fails with a NullPointerException.
 */
package com.lanveria.gis.utils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PlatformRandomAccessFile {
	/**
	 * Scratch buffer reused by every numeric read and write; 8 bytes fits the widest value, a long
	 * or a double.
	 */
	private ByteBuffer bb = null;
	private RandomAccessFile fs = null;
	/**
	 * Ticks are 100-nanosecond units (10000 per millisecond); subtracting TICKS_AT_EPOCH makes the
	 * count relative to 1970-01-01, the origin that java.util.Date uses.
	 */
	private static final long TICKS_AT_EPOCH = 621355968000000000L;
	private static final long TICKS_PER_MILLISECOND = 10000;
	/***
	 * Shift-JisかUnicodeか
	 */
	public boolean IsShiftJIS = false;

	/**
	 * mode is passed unchanged to RandomAccessFile, for example "r" or "rw".
	 */
	public PlatformRandomAccessFile(String filename, String mode)
			throws IOException {
		fs = new RandomAccessFile(filename, mode);
		bb = ByteBuffer.allocate(8);
	}

	public void close() throws IOException {
		this.fs.close();
		this.fs = null;
		this.bb.clear();
		this.bb = null;
	}

	/** ファイルサイズを取得 */
	public long length() throws IOException {
		return this.fs.length();
	}

	/** シークする */
	public void seek(long pos) throws IOException {
		this.fs.seek(pos);
	}

	/** スキップする */
	public void skipBytes(int pos) throws IOException {
		this.fs.skipBytes(pos);
	}

	/** 現在のシーク位置を取得する */
	public long getFilePointer() throws IOException {
		return this.fs.getFilePointer();
	}

	/****************************************************************************************************************************
	 * Read関数
	 ****************************************************************************************************************************/
	/** 読み込み */
	public int read(byte[] buff) throws IOException {
		return this.fs.read(buff);
	}

	/** Byte */
	public byte readByte() throws IOException {
		return this.fs.readByte();
	}

	/** Integer */
	public int readInt() throws IOException {
		// fs.readInt reads big-endian, the little-endian put lays those bytes out reversed, and
		// the big-endian getInt reads them back. Example: file bytes 01 00 00 00 give fs.readInt
		// 0x01000000, bb then holds 00 00 00 01, and the result is 1.
		this.bb.clear();
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.bb.putInt(this.fs.readInt());
		this.bb.order(ByteOrder.BIG_ENDIAN);
		return this.bb.getInt(0);
	}

	/** Integer(Bigendian) */
	public int readIntAsBig() throws IOException {
		return this.fs.readInt();
	}

	/** ShortInteger */
	public short readShort() throws IOException {
		// Same swap as readInt on two bytes: file bytes 34 12 give fs.readShort 0x3412 and a
		// result of 0x1234.
		this.bb.clear();
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.bb.putShort(this.fs.readShort());
		this.bb.order(ByteOrder.BIG_ENDIAN);
		return this.bb.getShort(0);
	}

	/** Long Integer */
	public long readLong() throws IOException {
		this.bb.clear();
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.bb.putLong(this.fs.readLong());
		this.bb.order(ByteOrder.BIG_ENDIAN);
		return this.bb.getLong(0);
	}

	/** Floating */
	public float readFloat() throws IOException {
		this.bb.clear();
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.bb.putFloat(this.fs.readFloat());
		this.bb.order(ByteOrder.BIG_ENDIAN);
		return this.bb.getFloat(0);
	}

	/** Double Floating */
	public double readDouble() throws IOException {
		this.bb.clear();
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.bb.putDouble(this.fs.readDouble());
		this.bb.order(ByteOrder.BIG_ENDIAN);
		return this.bb.getDouble(0);
	}

	/** String */
	public String readString() throws IOException {
		int sz = 0;
		long pos = this.fs.getFilePointer();
		// This byte is read only to test its high bit; for a two-byte prefix the position is
		// rewound to it.
		byte szb = this.fs.readByte();
		// If the high bit is clear, a single length byte (0..127) is used. Otherwise the position
		// is rewound and a two-byte length is read through fs, which is big-endian, not through
		// the swapping readShort, and the high bit is dropped.
		if ((szb & 0x80) == 0) {
			sz = szb;
		} else {
			this.fs.seek(pos);
			short szs = this.fs.readShort();
			sz = szs & 0x7FFF;
		}
		byte[] buff = new byte[sz];
		this.fs.read(buff);
		
		// When IsShiftJIS is false, the bytes are decoded with the platform default charset.
		return (this.IsShiftJIS) ? StringUtils.toUnicodeString(buff) : new String(buff);
	}

	/** Date */
	public Date readDate() throws IOException {
		// The mask clears the top two bits of the stored value before conversion. Example: a value
		// equal to TICKS_AT_EPOCH gives 0, which is 1970-01-01 00:00 UTC, and each further 10000
		// ticks adds one millisecond; integer division drops any remainder below a millisecond.
		long ticks = ((readLong() & 4611686018427387903L)
				- TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND;
		return new Date(ticks);
	}

	/****************************************************************************************************************************
	 * Write関数
	 ****************************************************************************************************************************/
	/** 書き込み（byte[]） */
	public void write(byte[] buff) throws IOException {

		this.fs.write(buff);
	}

	/** Byte */
	public void writeByte(byte value) throws IOException {

		// Writes one byte at the file pointer and advances it by one.
		this.fs.write(new byte[] { value });
	}

	/** Integer */
	public void writeInt(int value) throws IOException {
		// Reverses readInt's swap: value 1 goes into bb as 00 00 00 01, is read back little-endian
		// as 0x01000000, and fs.writeInt puts the bytes 01 00 00 00 into the file.
		this.bb.clear();
		this.bb.order(ByteOrder.BIG_ENDIAN);
		this.bb.putInt(value);
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.fs.writeInt(this.bb.getInt(0));
	}

	/** Integer(Bigendian) */
	public void writeIntAsBig(int value) throws IOException {

		this.fs.writeInt(value);
	}

	/** Short Integer */
	public void writeShort(short value) throws IOException {
		this.bb.clear();
		this.bb.order(ByteOrder.BIG_ENDIAN);
		this.bb.putShort(value);
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.fs.writeShort(this.bb.getShort(0));
	}

	/** Long Interger */
	public void writeLong(long value) throws IOException {
		this.bb.clear();
		this.bb.order(ByteOrder.BIG_ENDIAN);
		this.bb.putLong(value);
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.fs.writeLong(this.bb.getLong(0));
	}

	/** Floating */
	public void writeFloat(float value) throws IOException {
		this.bb.clear();
		this.bb.order(ByteOrder.BIG_ENDIAN);
		this.bb.putFloat(value);
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.fs.writeFloat(this.bb.getFloat(0));
	}

	/** Double Floating */
	public void writeDouble(double value) throws IOException {
		this.bb.clear();
		this.bb.order(ByteOrder.BIG_ENDIAN);
		this.bb.putDouble(value);
		this.bb.order(ByteOrder.LITTLE_ENDIAN);
		this.fs.writeDouble(this.bb.getDouble(0));
	}

	/** String */
	public void writeString(String value) throws IOException {
		// The length prefix counts the encoded bytes and is written through fs in big-endian order.
		// A length of 0..126 leaves the high bit clear, which readString takes as a one-byte
		// prefix; a longer one is a short with the high bit set.
		byte[] bytes = (this.IsShiftJIS) ? StringUtils.toShiftJisBytes(value) : value.getBytes();
		// Example: a 200-byte string gets the prefix 0x80C8, written as the bytes 80 C8, and
		// readString masks this back to 200.
		if (bytes.length < 127) {
			this.fs.writeByte((byte) bytes.length);
		} else if (bytes.length < 32767) {
			this.fs.writeShort((short) (bytes.length | 0x8000));
		} else {
			this.fs.writeInt(bytes.length);
		}
		this.fs.write(bytes);
	}

	/** Date */
	public void writeDate(Date value) throws IOException {
		// readDate の逆変換
		writeLong(value.getTime() * TICKS_PER_MILLISECOND + TICKS_AT_EPOCH);
	}

	/**
	 * The channel shares its position with fs, so a seek through either one moves both.
	 */
	public FileChannel getChannel() {
		return this.fs.getChannel();
	}

	/**
	 * Truncates or extends the file; if it is truncated below the file pointer, the pointer moves
	 * to the new end.
	 */
	public void setLength(long newLength) throws IOException {
		this.fs.setLength(newLength);
	}
}
