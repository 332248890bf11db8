package app.cache.util;

/**
 * Stores a record buffer.
 */
public class RecordBuffer {

	/**
	 * Slot and offset use -1 to mean unset; every constructor that does not take them sets -1.
	 */
	private int slot;
	private byte[] data;
	private byte[] extra;
	private int offset;

	/**
	 * Starts fully unset: slot and offset are -1, and both arrays are null.
	 */
	public RecordBuffer() {
		this.slot = -1;
		this.data = null;
		this.extra = null;
		this.offset = -1;
	}

	/**
	 * Returns the data of this buffer.
	 */
	public byte[] getPayload() {
		// Returns the held array itself, so changes made through it are visible to this buffer.
		return this.data;
	}
	public byte[] getExtra() {
		return this.extra;
	}
	/**
	 * Returns the slot of this buffer.
	 */
	public int getSlot() {
		return this.slot;
	}
	/**
	 * Returns the offset of this buffer.
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * Sets the data of this buffer.
	 */
	public void setPayload(byte[] data) {
		this.data = data;

	}
	public void setExtra(byte[] extra) {
		this.extra = extra;
	}

	/**
	 * Sets the slot.
	 */
	public void setSlot(int slot) {
		this.slot = slot;
	}
	/**
	 * Sets the offset.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public RecordBuffer(byte[] data) {
		this.slot = -1;
		this.data = data;
		this.extra = null;
		this.offset = -1;
	}

	public RecordBuffer(byte[] data, int offset) {
		this.slot = -1;
		this.data = data;
		this.extra = null;
		this.offset = offset;
	}

	public RecordBuffer(int slot, byte[] data) {
		this.data = data;
		this.slot = slot;
		this.extra = null;
		this.offset = -1;
	}

	public RecordBuffer(int slot, byte[] data, int offset) {
		this.data = data;
		this.slot = slot;
		this.extra = null;
		this.offset = offset;
	}

	/**
	 * This is the only constructor that sets the extra array; the others leave it null.
	 */
	public RecordBuffer(int slot, byte[] data, int offset, byte[] extra) {
		this.data = data;
		this.slot = slot;
		this.extra = extra;
		this.offset = offset;
	}
}
