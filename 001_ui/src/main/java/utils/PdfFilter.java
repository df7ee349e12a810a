package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and PDF files.
 */
public class PdfFilter extends FileFilter {

  @Override
  public boolean accept(File file) {
    return file.isDirectory() || getExtension(file).equals(".pdf");
  }

  @Override
  public String getDescription() {
    return "PDF (*.pdf)";
  }

  /**
   * Returns the name's extension in lower case with its dot, for example ".pdf" for "a.PDF", or
   * "" when the name has none.
   */
  public static String getExtension(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(dot).toLowerCase() : "";
  }
}
