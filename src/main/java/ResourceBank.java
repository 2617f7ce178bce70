/*
 * Holds loaded images and strings in numbered banks, each an array sized from the table given to
 * the constructor and created when its first entry arrives. loadFromStream reads a fixed int
 * header, an entry count, then per entry a bank number, slot index, type byte and data: a 24-bit
 * length and encoded image bytes, or a modified-UTF-8 string. getText reads from the bank last
 * chosen by selectBank, so selectBank must come first.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceBank {
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_STRING = 1;
	private Object[][] banks;
	private Object[] currentBank;
	private int[] bankSizes;

	public ResourceBank(int bankCount, int[] sizes) {
		this.banks = new Object[bankCount][];
		this.bankSizes = sizes;
	}

	public final void loadResource(String name) {
		this.loadFromStream(this.getClass().getResourceAsStream(name));
	}

	public final void loadFromStream(InputStream stream) {
		try {
			DataInputStream data = new DataInputStream(stream);
			// A stream without the expected header loads nothing but is still closed below.
			if (data.readInt() == 305419896) {
				short entryCount = data.readShort();

				for (int entry = 0; entry < entryCount; ++entry) {
					short bank = data.readShort();
					short index = data.readShort();
					byte type = data.readByte();
					Object value = null;

					int offset;
					int length;
					byte[] bytes;
					switch(type) {
					case TYPE_IMAGE:
						// 24-bit image data length
						length = data.readUnsignedByte() << 16 | data.readUnsignedShort();
						bytes = new byte[length];

						// read may return fewer bytes than asked for, so the loop repeats until
						// all length bytes are in.
						for (offset = 0; offset < length; offset += data.read(bytes, offset, length - offset)) {
						}

						value = Image.createImage(bytes, 0, length);
						break;
					case TYPE_STRING:
						// An unknown type byte stores null in its slot.
						value = data.readUTF();
					}

					if (this.banks[bank] == null) {
						this.banks[bank] = new Object[this.bankSizes[bank]];
					}

					this.banks[bank][index] = value;
				}
			}

			// Any read or decode error ends the load silently, keeping entries stored before it.
			System.gc();
		} catch (Exception e) {
		}

		try {
			stream.close();
		} catch (Exception e) {
		}
	}

	public final Image getImage(int bank, int index) {
		try {
			// Returns null for an unloaded bank, an out-of-range slot or a slot holding a string.
			return (Image)this.banks[bank][index];
		} catch (Exception e) {
			return null;
		}
	}

	public final String getString(int bank, int index) {
		try {
			return (String)this.banks[bank][index];
		} catch (Exception e) {
			return null;
		}
	}

	public final String getText(int index) {
		// Unlike the getters above, this lets errors propagate.
		return (String)this.currentBank[index];
	}

	public final void selectBank(int bank) {
		this.currentBank = this.banks[bank];
	}

	public void clearBank(int bank) {
		// Later lookups in this bank return null until it is loaded again.
		this.banks[bank] = null;
		System.gc();
	}
}
