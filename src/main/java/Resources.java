/*
 * Gives static access to a single ResourceBank, built when the class loads from BANK_COUNT and
 * BANK_SIZES. Images and text are fetched from it by group and id. initLocale picks the text bank
 * and resource for the device language, and it must run before getText can return localized
 * strings.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Resources implements Constants {

  public static final int MODE_ON = 1;

  public static final int MODE_OFF = 0;

  private static final ResourceBank imageBank;

  static {
    imageBank = new ResourceBank(BANK_COUNT, BANK_SIZES);
  }

  public static final void loadResource(int id) {
    // Resource names are the id with "s" in front, so id 3 loads "s3".
    imageBank.loadResource("s" + id);
  }

  public static final void clearBank(int id) {
    imageBank.clearBank(id);
  }

  public static final int getImageWidth(int groupId, int id) {
    Image image = imageBank.getImage(groupId, id);
    // A missing image gives a size of 0 instead of an exception.
    if (image != null) return image.getWidth();
    else return 0;
  }

  public static int getImageHeight(int groupId, int id) {
    Image image = imageBank.getImage(groupId, id);
    if (image != null) return image.getHeight();
    else return 0;
  }

  public static void drawImage(int groupId, int id, Graphics g, int dx,
      int dy) {
    Image image = imageBank.getImage(groupId, id);
    // The image is drawn with its top-left corner at (dx, dy), and nothing is drawn if it is
    // missing.
    if (image != null) g.drawImage(image, dx, dy, Graphics.LEFT | Graphics.TOP);
  }

  public static final void initLocale() {
    String str;
    int bankId, resourceId;
    // These defaults come from entry 0, which is text bank 6 and resource 3.
    bankId = LOCALE_TEXT_IDS[0];
    resourceId = LOCALE_RESOURCE_IDS[0];
    str = System.getProperty("microedition.locale");
    if (str != null) {
      // Only the two-letter language prefix is compared, so "de-DE" becomes "de" and selects text
      // bank 5 and resource 2.
      str = str.substring(0, 2);
      for (int i = 0; i < LOCALE_CODES.length; i++)
        if (LOCALE_CODES[i].equals(str)) {
          bankId = LOCALE_TEXT_IDS[i];
          resourceId = LOCALE_RESOURCE_IDS[i];
        }
    }
    // The resource is loaded first and the text bank is selected after it.
    loadResource(resourceId);
    imageBank.selectBank(bankId);
  }

  public static final String getText(int id) {
    return imageBank.getText(id);
  }

  public static final Image getImage(int groupId, int id) {
    return imageBank.getImage(groupId, id);
  }
}
