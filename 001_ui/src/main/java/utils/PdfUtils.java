/*
 * Builds an HTML budget report as string fragments that the caller joins in order. getPDFHeader
 * opens html and body, then the post-header title bar and the project info block follow.
 * getPDFTableInit opens a wrapper div and a table with its header row. One getRow follows per
 * item, then getPDFTableEnd closes the table, and getPDFFooter closes the wrapper div and prints
 * the total. getPDFEnd closes body and html. getPDFNewPage and getPDFEndPage wrap content in one
 * more div, so each must be paired with the other. Arguments are concatenated into the markup
 * exactly as given.
 */
package utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import model.project.ProjectItem;

public class PdfUtils {

  public static String formatNumber(float number) {
    // The German locale groups with dots and uses a comma for decimals. For example, 1234.5f gives
    // "1.234,5" and 1000f gives "1.000", with at most three fraction digits by default.
    NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMAN);
    DecimalFormat df = (DecimalFormat) nf;
    return df.format(number);
  }

  public static String getPDFHeader() {
    // Leaves body open. Only getPDFEnd closes it.
    String header = "<!DOCTYPE html>" + "<html lang=\"es\">" + "<head>" + "<title>"
        + "Presupuesto del material" + "</title>" + "<meta charset=\"utf-8\" />"
        + "<meta name=\"description\" content=\"\"/>"
        + "<link rel=\"shortcut icon\" href=\"/favicon.ico\" />" + "</head>"
        + "<body style=\"font-family: 'Franklin Gothic Medium', 'Arial Narrow', Arial, sans-serif, sans-serif; color:black; margin:0px; padding:0px; box-sizing: border-box;\">";
    return header;
  }

  public static String getPDFPostHeader() {
    // A grey title line followed by a 2px dark rule that spans 75% of the width.
    String postHeader = "<div style=\"width:100%; padding:0px 20px; overflow: hidden; position:relative; box-sizing: border-box; min-height:65px;\">"
        + "<h1 style=\"font-size:12px; color:#9B9B9B; float:left;\">"
        + "Presupuesto del material - Detalles por emplazamiento - Precio tarifa" + "</h1></div>"
        + "<div style=\"overflow:hidden;width:100%;height:5px;box-sizing: border-box;padding-left:20px;\"><div style=\"background:#6c6c6c;width:75%;height:2px;\"></div></div>";

    return postHeader;
  }

  public static String getPDFProjectInfo(ProjectItem projectItem, String name, String company,
      String phone, String email) {

    // Get date for today
    Date date = new Date(System.currentTimeMillis());
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // Creating the format for the date
    String PATTERN = "dd/MM/yyyy";
    SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
    String timeStamp = sdf.format(calendar.getTime());

    String nombreComercial = name;
    String nombreEmpresa = company;
    String telefono = phone;
    String mail = email;
    // Three floated columns: sales contact on the left, project in the middle and date on the
    // right. projectItem must not be null because its name and address are read.
    String projectInfo = "<div style=\"overflow: hidden;width: 100%; padding:0px 20px; box-sizing: border-box;\">"
        // Datos del comercial
        + "<div style=\"width:33%; float:left; padding:5px 0px 0px 20px; box-sizing: border-box;\">"
        + "<p style=\"margin:0px; padding:0px;font-size: 14px;\"><strong>"
        + "Comercial" + "</strong></p>"
        + "<p style=\"margin:5px 0px 0px; padding:0px;font-size: 12px; font-weight: 300\">"
        + nombreComercial + "<br />" + nombreEmpresa + "<br />" + telefono + "<br />" + mail + "</p>"
        + "</div>"
        // Datos del proyecto
        + "<div style=\"width:33%; float:left; padding:5px 0px 0px 20px; box-sizing: border-box;\">"
        + "<p style=\"margin:0px; padding:0px;font-size: 14px;\"><strong>"
        + "Proyecto" + "</strong></p>"
        + "<p style=\"margin:5px 0px 0px; padding:0px;font-size: 12px; font-weight: 300\">"
        + projectItem.getName() + "<br />" + projectItem.getAddress() + "</p>" + "</div>"
        // Fecha actual
        + "<div style=\"width:100px; float:right; padding:5px 0px 0px 0px; box-sizing: border-box; text-align:right;\">"
        + "<p style=\"margin:0px; padding:0px;font-size: 12px;\">" + timeStamp + "</p>" + "</div>"
        + "</div>";

    return projectInfo;
  }

  public static String getPDFTableInit() {
    // The wrapper div opened here stays open until getPDFFooter. The header row fixes the six
    // columns that each getRow call fills, in the order quantity, family, reference, description,
    // unit price and total price.
    String init = "<div style=\"overflow: hidden;width: 100%; margin:30px 0px 0px 0px; padding:50px 20px; box-sizing: border-box;\">"
        + "<table style=\"width:100%; font-size: 9px; padding:0px;\">"
        + "<tr style=\"border:1px solid #9B9B9B; background: #F5F5F5; font-size: 9px; padding:2px; \">"
        + "<td style=\"text-align: center; border-right:1px solid #9B9B9B; padding:7px 0px 7px 0px; width:50px;\">"
        + "Cantidad" + "</td>"
        + "<td style=\"text-align: center; border-right:1px solid #9B9B9B; padding:7px 0px 7px 0px; width:50px;\">"
        + "Familia" + "</td>"
        + "<td style=\"text-align: center; border-right:1px solid #9B9B9B; padding:7px 0px 7px 0px; width:100px;\">"
        + "Referencia" + "</td>"
        + "<td style=\"text-align: center; border-right:1px solid #9B9B9B; padding:7px 0px 7px 0px; width:250px;\">"
        + "Descripción" + "</td>"
        + "<td style=\"border-right:1px solid #9B9B9B; text-align:center; padding: 7px 0px 7px 0px;\">"
        + "Precio unitario " + "<br />" + "tarifa" + "</td>"
        + "<td style=\"text-align: center; padding:10px 0px 10px 0px;\">" + "Precio total " + "<br />"
        + "tarifa" + "</td>" + "</tr>";

    return init;
  }

  /**
   * The unity argument fills the second column, under the Familia heading.
   */
  public static String getRow(String qty, String unity, String reference, String description,
      String price, String totalPrice) {
    // Only the link drops spaces from the reference; the visible text keeps them. For example, "AB
    // 12 3" links as "AB123". replaceAll matches plain spaces only, not tabs.
    String link = "http://www.catalogue.example/es/catalogo/?artnr=" + reference.replaceAll(" ", "");
    String row = "" + "<tr>"
        + "<td style=\"padding-top:20px;  font-weight: 200; text-align: center;\">" + qty + "</td>"
        + "<td style=\"padding-top:20px;  font-weight: 200; text-align: center;\">" + unity + "</td>"
        + "<td style=\"padding-top:20px;  font-weight: 200; padding-left:  10px; text-align: left;\">"
        + "<a href=\"" + link + "\">" + reference + "</a></td>"
        + "<td style=\"padding-top:20px; padding-left:  10px; font-weight: 200; text-align: left;\">"
        + description + "</td>"
        + "<td style=\"padding-top:20px; padding-right: 10px; font-weight: 200; text-align: right;\">"
        + price + "</td>"
        + "<td style=\"padding-top:20px; padding-right: 10px; font-weight: 200; text-align: right;\">"
        + totalPrice + "</td>" + "</tr>";
    return row;
  }

  /**
   * Fin de tabla
   * 
   * @return Cierre de la tabla
   */
  public static String getPDFTableEnd() {
    // Closes only the table. The surrounding div is still open here.
    return "</table>";
  }

  public static String getPDFFooter(String price) {
    // The leading "</div>" closes the wrapper opened in getPDFTableInit. The same price appears
    // twice, as the material total and as the project total.
    String footer = "" + "<br /><br /><br /><br /><br />" + "</div>"
        + "<div style=\"overflow: hidden; padding:0px 20px;\">"
        + "<div style=\"font-size:11px; float:left;\"><strong>" + "Total material" + "</strong></div>"
        + "<div style=\"font-size:11px; float:right; padding:0px 0px 25px 15px; font-weight: 500;\"><strong>"
        + price + "</strong></div>" + "</div>"
        + "<div style=\"overflow: hidden; padding:0px 20px; margin:20px 0px 0px 0px;\">"
        + "<div style=\"font-size:13px; float:left; color:#1e6386;\"><strong>"
        + "Total del material del proyecto" + "</strong></div>"
        + "<div style=\"font-size:11px; float:right; padding:0px 0px 0px 15px; font-weight: 500; color:#000;\"><strong>"
        + price + "</strong></div>" + "</div>";
    return footer;
  }

  public static String getPDFNewPage() {
    String newPage = "<div style=\"overflow:hidden;margin:0px auto;\">";
    return newPage;
  }

  public static String getPDFEndPage(int page, int total) {
    // Closes the div opened by getPDFNewPage.
    String endPage = "</div>";
    return endPage;
  }

  public static String getPDFEnd() {
    // Closes the body and html elements opened by getPDFHeader.
    String pdfEnd = "</body></html>";
    return pdfEnd;
  }
}
