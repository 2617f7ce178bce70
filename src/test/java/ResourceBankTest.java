/*
 * Builds a resource bundle in memory in the layout loadFromStream reads and checks where its
 * entries land. The layout is an int mark, a short entry count, then per entry a short bank, a
 * short index and a type byte; an image carries a 24-bit length, written as a high byte and a
 * short, before its PNG bytes, and a string is written with writeUTF. A bundle whose mark does not
 * match must load nothing.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceBankTest {
	@BeforeClass
	public static void start() {
		Phone.start(); // images are made by the phone
	}

	/** A bundle with an image of over 64 KiB in bank 4 at 7 and a text in bank 6 at 12. */
	static ByteArrayInputStream bundle(int mark) throws Exception {
		// Random pixels from a fixed seed barely compress, so the PNG outgrows 65535 bytes and
		// needs the length's high byte.
		BufferedImage image = new BufferedImage(160, 150, BufferedImage.TYPE_INT_RGB);
		Random noise = new Random(1);
		for (int y = 0; y < 150; y++)
			for (int x = 0; x < 160; x++)
				image.setRGB(x, y, noise.nextInt());
		ByteArrayOutputStream png = new ByteArrayOutputStream(), bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(mark);
		out.writeShort(2);
		out.writeShort(4);
		out.writeShort(7);
		out.writeByte(ResourceBank.TYPE_IMAGE);
		// writeShort keeps the low 16 bits, so a size of 72000 would be written as 1 and then
		// 6464.
		out.writeByte(png.size() >> 16);
		out.writeShort(png.size());
		png.writeTo(out);
		out.writeShort(6);
		out.writeShort(12);
		out.writeByte(ResourceBank.TYPE_STRING);
		out.writeUTF("Neues Spiel");
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void readsEachEntryIntoItsBankAndIndex() throws Exception {
		ResourceBank bank = new ResourceBank(Constants.BANK_COUNT, Constants.BANK_SIZES);
		bank.loadFromStream(bundle(0x12345678));
		assertEquals(160, bank.getImage(4, 7).getWidth());
		assertEquals(150, bank.getImage(4, 7).getHeight());
		bank.selectBank(6);
		assertEquals("Neues Spiel", bank.getText(12));
		// Index 11 of bank 6 was never loaded, so it reads as null.
		assertNull(bank.getString(6, 11));
	}

	@Test
	public void aStreamWithoutTheMarkLoadsNothing() throws Exception {
		ResourceBank bank = new ResourceBank(Constants.BANK_COUNT, Constants.BANK_SIZES);
		// The mark differs by one from the bundle that loads.
		bank.loadFromStream(bundle(0x12345679));
		assertNull(bank.getImage(4, 7));
		assertNull(bank.getString(6, 12));
	}
}
