/*
 * Loads classpath resources from fixed folders under /resources (images, PDF files and fonts) and
 * returns null instead of throwing when a resource is missing or cannot be read. getElements maps
 * null and a fixed set of placeholder texts to an empty string and returns other text unchanged.
 */
package utils;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;

public class Utils {

  public static BufferedImage getImage(String fileName) {
    try (InputStream stream = Utils.class.getResourceAsStream("/resources/imgs/" + fileName)) {
      if (stream != null) {
        // ImageIO.read returns null when no reader recognises the format, so null can mean either
        // a missing file or an unreadable one.
        return ImageIO.read(stream);
      } else {
        return null;
      }
    } catch (IOException ex) {
      System.out.println(fileName + " = " + null);
      return null;
    }
  }

  public static File getFile(String fileName) {
    if (Utils.class.getResource("/resources/pdfs/" + fileName) != null) {
      // The File is built from the decoded URL, so it names a real file only when the resource
      // sits on disk rather than inside a jar; inside a jar the result is null.
      try {
        return new File(Utils.class.getResource("/resources/pdfs/" + fileName).toURI());
      } catch (URISyntaxException | IllegalArgumentException ex) {
        return null;
      }
    } else {
      return null;
    }
  }

  public static Font getFont(String fileName) {
    try (InputStream stream = Utils.class.getResourceAsStream("/resources/fonts/" + fileName)) {
      // The loaded font is derived at 14 points, so callers get a ready-sized font rather than the
      // 1-point base font.
      return Font.createFont(Font.TRUETYPE_FONT, stream).deriveFont(14f);
    } catch (IOException ex) {
      System.out.println(fileName + " = " + null);
      return null;
    } catch (FontFormatException ex) {
      System.out.println(fileName + " = " + null);
      return null;
    }
  }

  public static String getElements(String element) {
    String res = "";
    if (element != null) {
      // For example, "Serie no disp." and " " give "", while any other text, such as "Blanco",
      // passes through as is.
      if (element.equals(" ") || element.equals("Rellenar manual.") || element.equals("Serie no disp.")
          || element.equals("Mecanismo incl.") || element.equals("") || element.equals("Color no disp.")) {
        res = "";
      } else {
        res = element;
      }
    }
    return res;
  }
}
