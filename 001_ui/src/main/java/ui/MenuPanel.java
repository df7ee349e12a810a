/*
 * Builds a price quote PDF for the selected project from a row of three Swing buttons. Export and
 * e-mail both run genertePdf, which sums quantities per reference into exportItems from the
 * project's devices and from each room's frame counts, and records each room's series name in
 * pdfsToAppend before calling generateHtml. generateHtml renders the items as HTML pages of 20
 * rows and turns each page into a one-page A4 PDF under src/exports/. It copies one bundled PDF
 * per series beside them and merges everything into a single file. Export saves that file where
 * the user picks; e-mail writes it under the home folder and opens a mail draft.
 */
package ui;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import mdlaf.MaterialUIMovement;

import model.device.DeviceItem;
import model.export.ExportItem;
import model.hagerdeviceprice.HagerDevicePriceItem;
import model.project.ProjectItem;
import model.room.RoomItem;

import utils.PdfFilter;
import utils.PdfUtils;
import utils.Utils;

public class MenuPanel extends JPanel {
    /**
     * Parent component for every error, success and warning dialog this panel shows.
     */
    final private MainFrame frame;
    /**
     * Shared GUIState singleton; it supplies the theme colours and borders, the selected project
     * and the app state holding devices, rooms, prices and project data.
     */
    private GUIState lookManager = GUIState.getInstance();

    private JButton settingsButton;
    private JButton emailButton;

    private JButton exportButton;

    /**
     * One entry per distinct reference, kept in first-seen order, which is the row order of the
     * PDF; addReference merges repeats into it.
     */
    private ArrayList<ExportItem> exportItems;
    /**
     * Used as a set: key and value are both the series name, and the value becomes the bundled PDF
     * file name, so each series is appended once however many rooms use it.
     */
    private HashMap<String, String> pdfsToAppend;

    public MenuPanel(MainFrame mainFrame) {

        frame = mainFrame;

        setBorder(lookManager.getGUITheme().getDefaultBorder());

        // Both EXPORTAR and E-MAIL run the same item gathering and differ only in the flag passed
        // on to generateHtml.
        exportButton = new JButton("EXPORTAR");
        exportButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        exportButton.setBackground(lookManager.getGUITheme().getInactiveBorderedButtonBackground());
        exportButton.setForeground(lookManager.getGUITheme().getBorderedButtonText());
        exportButton.setMinimumSize(new Dimension(100, 30));
        exportButton.setPreferredSize(new Dimension(100, 30));
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                genertePdf(true);
            }
        });
        // All three buttons are added to this one MaterialUIMovement, built from the theme's
        // active bordered button background.
        MaterialUIMovement animateButton = new MaterialUIMovement(
                lookManager.getGUITheme().getActiveBorderedButtonBackground(), 5, 33);
        animateButton.add(exportButton);

        emailButton = new JButton("E-MAIL");
        emailButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        emailButton.setBackground(lookManager.getGUITheme().getInactiveBorderedButtonBackground());
        emailButton.setForeground(lookManager.getGUITheme().getBorderedButtonText());
        emailButton.setMinimumSize(new Dimension(100, 30));
        emailButton.setPreferredSize(new Dimension(100, 30));
        emailButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // False sends generateHtml down the branch that saves under the home folder and
                // opens a mail draft instead of asking for a file.
                genertePdf(false);
            }
        });
        animateButton.add(emailButton);

        settingsButton = new JButton("AJUSTES");
        settingsButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        settingsButton.setBackground(lookManager.getGUITheme().getInactiveBorderedButtonBackground());
        settingsButton.setForeground(lookManager.getGUITheme().getBorderedButtonText());
        settingsButton.setMinimumSize(new Dimension(100, 30));
        settingsButton.setPreferredSize(new Dimension(100, 30));
        settingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                new UserDataDialog(mainFrame, true, lookManager);
            }
        });
        animateButton.add(settingsButton);

        // FlowLayout lays the buttons out in add order at their preferred 100x30 size.
        setLayout(new FlowLayout());
        add(exportButton);
        add(emailButton);
        add(settingsButton);
        setVisible(true);

    }

    /**
     * Does nothing, with no message, unless a project is selected and at least one of its rooms
     * has devices; otherwise rebuilds both collections and hands off to generateHtml.
     */
    private void genertePdf(boolean export) {

        if (projectWithDevices()) {

            // New collections on every press, so totals from an earlier export never carry over
            // into this one.
            exportItems = new ArrayList<>();
            exportItems.clear();
            pdfsToAppend = new HashMap<>();
            pdfsToAppend.clear();

            // Not null here, because projectWithDevices returns true only when a project is
            // selected.
            ProjectItem projectItem = lookManager.getProjectItemSelected();

            final List<DeviceItem> allDevices = lookManager.getAppState().getDevices();

            final List<DeviceItem> allProjectDevices = new ArrayList<>();
            // Each device of the project adds both its mechanism and its key reference with the
            // device quantity; a device with quantity 3 adds 3 units to each, merged with any
            // earlier rows of the same reference.
            for (DeviceItem allDevice : allDevices) {
                if (allDevice.getProjectId() == projectItem.getId()) {
                    allProjectDevices.add(allDevice);
                    addReference(allDevice.getMecanismo(), allDevice.getQuantity());
                    addReference(allDevice.getTecla(), allDevice.getQuantity());
                }
            }

            // Frames are counted per room rather than per device, so each room's frame counts are
            // expanded into references here.
            final List<RoomItem> roomItems = lookManager.getAppState().getRoomItemsForProject(projectItem);

            for (int j = 0; j < roomItems.size(); j++) {

                // Each frame size and orientation with a count above zero expands its reference
                // string with that count; for series starting with the first prefix two extra
                // fixed references are added per frame, for the second prefix one, with the same
                // count.
                if (roomItems.get(j).getMarco1Elemento() > 0) {
                    processFrameReference(roomItems.get(j).getMarco1ElementoRef(), roomItems.get(j).getMarco1Elemento());
                    if (roomItems.get(j).getSerie().startsWith("berker R.8 (pa")) {
                        addReference("18720010", roomItems.get(j).getMarco1Elemento());
                        addReference("18721010", roomItems.get(j).getMarco1Elemento());
                    } else if (roomItems.get(j).getSerie().startsWith("berker R.8 (ye")) {
                        addReference("18721010", roomItems.get(j).getMarco1Elemento());
                    }
                }

                // Sizes 2, 3 and 4 repeat the same pattern for the horizontal and vertical
                // variants, each size using its own pair of fixed references.
                if (roomItems.get(j).getMarco2EH() > 0) {
                    processFrameReference(roomItems.get(j).getMarco2EHRef(), roomItems.get(j).getMarco2EH());
                    if (roomItems.get(j).getSerie().startsWith("berker R.8 (pa")) {
                        addReference("18720020", roomItems.get(j).getMarco2EH());
                        addReference("18721020", roomItems.get(j).getMarco2EH());
                    } else if (roomItems.get(j).getSerie().startsWith("berker R.8 (ye")) {
                        addReference("18721020", roomItems.get(j).getMarco2EH());
                    }
                }
                if (roomItems.get(j).getMarco2EV() > 0) {
                    processFrameReference(roomItems.get(j).getMarco2EVRef(), roomItems.get(j).getMarco2EV());
                    if (roomItems.get(j).getSerie().startsWith("berker R.8 (pa")) {
                        addReference("18720020", roomItems.get(j).getMarco2EV());
                        addReference("18721020", roomItems.get(j).getMarco2EV());
                    } else if (roomItems.get(j).getSerie().startsWith("berker R.8 (ye")) {
                        addReference("18721020", roomItems.get(j).getMarco2EV());
                    }
                }

                if (roomItems.get(j).getMarco3EH() > 0) {
                    processFrameReference(roomItems.get(j).getMarco3EHRef(), roomItems.get(j).getMarco3EH());
                    if (roomItems.get(j).getSerie().startsWith("berker R.8 (pa")) {
                        addReference("18720030", roomItems.get(j).getMarco3EH());
                        addReference("18721030", roomItems.get(j).getMarco3EH());
                    } else if (roomItems.get(j).getSerie().startsWith("berker R.8 (ye")) {
                        addReference("18721030", roomItems.get(j).getMarco3EH());
                    }
                }
                if (roomItems.get(j).getMarco3EV() > 0) {
                    processFrameReference(roomItems.get(j).getMarco3EVRef(), roomItems.get(j).getMarco3EV());
                    if (roomItems.get(j).getSerie().startsWith("berker R.8 (pa")) {
                        addReference("18720030", roomItems.get(j).getMarco3EV());
                        addReference("18721030", roomItems.get(j).getMarco3EV());
                    } else if (roomItems.get(j).getSerie().startsWith("berker R.8 (ye")) {
                        addReference("18721030", roomItems.get(j).getMarco3EV());
                    }
                }

                if (roomItems.get(j).getMarco4EH() > 0) {
                    processFrameReference(roomItems.get(j).getMarco4EHRef(), roomItems.get(j).getMarco4EH());
                    if (roomItems.get(j).getSerie().startsWith("berker R.8 (pa")) {
                        addReference("18720040", roomItems.get(j).getMarco4EH());
                        addReference("18721040", roomItems.get(j).getMarco4EH());
                    } else if (roomItems.get(j).getSerie().startsWith("berker R.8 (ye")) {
                        addReference("18721040", roomItems.get(j).getMarco4EH());
                    }
                }
                if (roomItems.get(j).getMarco4EV() > 0) {
                    processFrameReference(roomItems.get(j).getMarco4EVRef(), roomItems.get(j).getMarco4EV());
                    if (roomItems.get(j).getSerie().startsWith("berker R.8 (pa")) {
                        addReference("18720040", roomItems.get(j).getMarco4EV());
                        addReference("18721040", roomItems.get(j).getMarco4EV());
                    } else if (roomItems.get(j).getSerie().startsWith("berker R.8 (ye")) {
                        addReference("18721040", roomItems.get(j).getMarco4EV());
                    }
                }

                // Size 5 frames only expand their reference string; no extra fixed references are
                // added for any series.
                if (roomItems.get(j).getMarco5EH() > 0) {
                    processFrameReference(roomItems.get(j).getMarco5EHRef(), roomItems.get(j).getMarco5EH());
                }
                if (roomItems.get(j).getMarco5EV() > 0) {
                    processFrameReference(roomItems.get(j).getMarco5EVRef(), roomItems.get(j).getMarco5EV());
                }

                // Records the room's series so its bundled PDF is appended after the quote pages.
                if (!pdfsToAppend.containsKey(roomItems.get(j).getSerie())) {
                    pdfsToAppend.put(roomItems.get(j).getSerie(), roomItems.get(j).getSerie());
                }

            }

            // The list of items is filled, proceed with PDF creation
            generateHtml(export);

        }

    }


    /**
     * @return true if any room item of the project has at least one device item
     */
    private boolean projectWithDevices() {
        // Stops at the first room whose device list is non-empty; a null list counts as empty, and
        // a project with no rooms yields false.
        boolean devices = false;
        if(lookManager.getProjectItemSelected() != null) {
            final List<RoomItem> roomItems = lookManager.getAppState().getRoomItemsForProject(lookManager.getProjectItemSelected());
            for (int i = 0; i < roomItems.size(); i++) {
                final List<DeviceItem> deviceItems = lookManager.getAppState().getDevicesForRoom(roomItems.get(i));
                if (deviceItems != null && deviceItems.size() > 0) {
                    devices = true;
                    break;
                }
            }
            return devices;
        } else {
            return false;
        }
    }

    /**
     * Renders exportItems into page PDFs, adds the series PDFs, then merges them; it reads
     * exportItems and pdfsToAppend exactly as genertePdf left them.
     */
    private void generateHtml(boolean export) {

        // Rows per page; it drives both the page count and the index of each row.
        final int ITEMS_PER_PAGE = 20;
        // Running total across all pages, printed only in the footer of the last page.
        float totalAmount = 0;

        List<File> listOfPdfFiles = new ArrayList<>();

        // Relative to the working directory; mkdirs creates the folder if it is missing, and page
        // and series files are written there before merging.
        File dir = new File("src/exports/");
        dir.mkdirs();

        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Underscores keep the date usable inside the file names built below.
        final String PATTERN = "dd_MM_yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);

        // Used only by the e-mail branch; the export branch takes its name from the file chooser.
        final String outputFileName = "Hager App" + "_" + lookManager.getProjectItemSelected().getName() +
                "_" + sdf.format(calendar.getTime()) + ".pdf";

        // how many pages of PDF should be generated
        int pages = ((exportItems.size() + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE);
        // The page count is a ceiling division: 45 items give (45 + 19) / 20 = 3 pages of 20, 20
        // and 5 rows; no items give 0 pages and no quote pages at all.
        for (int i = 0; i < pages; i++) {
            // Each page is a complete HTML document, so each can be parsed on its own into its own
            // PDF.
            String htmlDocument = "";
            htmlDocument += PdfUtils.getPDFHeader();
            htmlDocument += PdfUtils.getPDFNewPage();
            htmlDocument += PdfUtils.getPDFPostHeader();
            // Only the first page carries the project info block; missing project data values
            // become empty strings.
            if (i == 0) {
                String name = lookManager.getAppState().getProjectDataParam("name");
                if (name == null) {
                    name = "";
                }
                String company = lookManager.getAppState().getProjectDataParam("company");
                if (company == null) {
                    company = "";
                }
                String phone = lookManager.getAppState().getProjectDataParam("phone");
                if (phone == null) {
                    phone = "";
                }
                String email = lookManager.getAppState().getProjectDataParam("email");
                if (email == null) {
                    email = "";
                }

                htmlDocument += PdfUtils.getPDFProjectInfo(
                        lookManager.getProjectItemSelected(),
                        name,
                        company,
                        phone,
                        email);
            }
            htmlDocument += PdfUtils.getPDFTableInit();

            // Row index is page times 20 plus j, so page 1 covers items 20 to 39; the break ends
            // the last partial page, e.g. with 45 items at j = 5 on page 2, index 45 equals the
            // size.
            for (int j = 0; j < ITEMS_PER_PAGE; j++) {

                int device = i * ITEMS_PER_PAGE + j;

                if (device == exportItems.size()) {
                    break;
                }

                ExportItem exportItem = exportItems.get(device);


                htmlDocument += PdfUtils.getRow(String.valueOf(exportItem.getUnidades()),
                        exportItem.getGrupo(),
                        exportItem.getReferencia(),
                        exportItem.getDesignacion(),
                        PdfUtils.formatNumber(exportItem.getPvp()),
                        PdfUtils.formatNumber(exportItem.getPvpFinal()));

                // pvpFinal is units times unit price, as kept by addReference, so the total is the
                // sum of row amounts.
                totalAmount = totalAmount + exportItem.getPvpFinal();
            }
            htmlDocument += PdfUtils.getPDFTableEnd();
            // The last page gets the footer with the grand total; every other page closes with a
            // bare closing div in its place.
            if (i == pages - 1) {
                htmlDocument += PdfUtils.getPDFFooter(PdfUtils.formatNumber(totalAmount));
            } else {
                htmlDocument += "</div>";
            }
            // Passes the one-based page number and page count to the end-page markup.
            htmlDocument += PdfUtils.getPDFEndPage(i + 1, pages);
            htmlDocument += PdfUtils.getPDFEnd();

            try {
                // The page index in the name gives each page its own file; running again on the
                // same day for the same project overwrites them.
                File pageFile = new File("src/exports/", "Configurador series Hager" + "_" + lookManager.getProjectItemSelected().getName() +
                        "_" + sdf.format(calendar.getTime()) + "_" + i + ".pdf");
                OutputStream file = new FileOutputStream(pageFile);
                Document document = new Document();
                document.setPageSize(PageSize.A4);
                // iText's order is left, right, top, bottom, so the page keeps 10-point side
                // margins, 30 at the top and 20 at the bottom.
                document.setMargins(10, 10, 30, 20);
                PdfWriter writer = PdfWriter.getInstance(document, file);
                document.open();
                // Add PDF header logo
                // creating ByteArrayOutputStream object
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // reading the image
                ImageIO.write(Utils.getImage("hager_logo_blue.png"), "png", baos);
                // The logo is encoded to PNG bytes because iText builds its Image from bytes.
                byte[] bytes = baos.toByteArray();
                // creating the image instance
                Image image = Image.getInstance(bytes);
                // setting the position and size of the image
                image.scalePercent(80);
                // Uses the scaled size, after the 80 percent scale, to place the logo 15 points in
                // from the top right corner of the A4 page.
                image.setAbsolutePosition(PageSize.A4.getWidth() - image.getScaledWidth() - 15,
                        PageSize.A4.getHeight() - image.getScaledHeight() - 15);
                // adding the image to PDF by drawing it in the page
                document.add(image);
                ColumnText ct = new ColumnText(writer.getDirectContent());
                // A small box from x = 560 to the page's right edge, 15 to 35 points above the
                // bottom, holds the "page/pages" counter drawn outside the HTML flow.
                ct.setSimpleColumn(560, 15, PageSize.A4.getWidth(), 35);
                Paragraph paragraph = new Paragraph((i + 1) + "/" + pages);
                ct.addElement(paragraph);
                ct.go();

                InputStream is = new ByteArrayInputStream(htmlDocument.getBytes());
                // The HTML is parsed into the same document after the logo and counter, so it
                // flows within the margins set above.
                XMLWorkerHelper.getInstance().parseXHtml(writer, document, is);
                // The document is closed before its stream so the PDF is finished before the file
                // is closed.
                document.close();
                file.close();

                // A page joins the merge list only once written; any failure shows a dialog and
                // returns, so no merge happens for that press.
                listOfPdfFiles.add(pageFile);

            } catch (DocumentException | IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(frame, "No se ha podido generar la página " + (i + 1) + " del presupuesto:\n" + e,
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Now the map with the PDFs is iterated and appending all of them in a same
        ArrayList<String> keys = new ArrayList<>(pdfsToAppend.keySet());
        // Each series copies its bundled resource named after the series into src/exports; an
        // IOException is only logged, so that series is skipped and the rest still merge.
        for (String key : keys) {
            try {
                // get the PDF file located in resources/pdfs folder by its corresponding name in the map
                InputStream inputStream = this.getClass().getResourceAsStream("/resources/pdfs/" + pdfsToAppend.get(key) + ".pdf");
                // create a temporal PDF file that will be added to listOfPdfFiles
                File pdf = new File("src/exports/", pdfsToAppend.get(key) + ".pdf");
                OutputStream file = new FileOutputStream(pdf);
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    file.write(buffer, 0, bytesRead);
                }
                file.close();
                inputStream.close();
                // Series files follow all page files in the list, so the merged PDF shows the
                // quote first and then the series documents in HashMap key order.
                listOfPdfFiles.add(pdf);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Export lets the user choose the destination; e-mail saves to a fixed location and then
        // offers a mail draft.
        if (export) {
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File("/home/me/Documents"));
            chooser.setFileFilter(new PdfFilter());

            int retrival = chooser.showSaveDialog(null);

            // Any choice other than approve ends here without a message, leaving only the
            // temporary files in src/exports.
            if (retrival == JFileChooser.APPROVE_OPTION) {
                File outputFile = chooser.getSelectedFile();
                String extension = PdfFilter.getExtension(outputFile);
                // A name whose extension, as PdfFilter reports it, is not ".pdf" gets ".pdf"
                // appended.
                if (!extension.equals(".pdf")) {
                    outputFile = new File(outputFile + ".pdf");
                }
                // An existing file at the chosen path is deleted before the merged output is
                // written.
                if (outputFile.exists()) {
                    outputFile.delete();
                }

                try {
                    Document documentOutput = new Document();
                    FileOutputStream outputStream = new FileOutputStream(outputFile);

                    // PdfSmartCopy appends every page of each listed file in list order and reuses
                    // identical resources between them.
                    PdfCopy copy = new PdfSmartCopy(documentOutput, outputStream);
                    documentOutput.open();
                    for (int j = 0; j < listOfPdfFiles.size(); j++) {
                        PdfReader reader = new PdfReader(listOfPdfFiles.get(j).getAbsolutePath());
                        copy.addDocument(reader);
                        // Each reader is closed once its pages are copied.
                        reader.close();
                    }
                    // Closing the output document finishes the merged PDF before the success
                    // message is shown.
                    documentOutput.close();
                } catch (DocumentException | IOException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(frame, "No se ha podido exportar el proyecto al archivo PDF siguiente:\n"
                            + outputFile.getAbsolutePath() + "\n" + e, "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                JOptionPane.showMessageDialog(frame,
                        "Se ha exportado el proyecto al archivo PDF siguiente:\n" + outputFile.getAbsolutePath(), "Completado",
                        JOptionPane.PLAIN_MESSAGE);
            }
        } else {
            // Keeps the saved path for the warning dialog; it stays empty only if saving fails,
            // and then the method returns first.
            String path = "";
            try {
                Document documentOutput = new Document();
                // The file goes under the user's home folder in a "My Documents" subfolder, named
                // from the project and today's date; mkdirs creates that folder if needed.
                File outputFile = new File(
                        System.getProperty("user.home")
                                + File.separatorChar
                                + "My Documents"
                                + File.separatorChar
                                + outputFileName);
                outputFile.getParentFile().mkdirs();
                FileOutputStream outputStream = new FileOutputStream(outputFile);

                PdfCopy copy = new PdfSmartCopy(documentOutput, outputStream);
                documentOutput.open();
                for (int j = 0; j < listOfPdfFiles.size(); j++) {
                    PdfReader reader = new PdfReader(listOfPdfFiles.get(j).getAbsolutePath());
                    copy.addDocument(reader);
                    reader.close();
                }
                documentOutput.close();
                path = outputFile.getAbsolutePath();
            } catch (DocumentException | IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(frame, "No se ha podido guardar el PDF del proyecto:\n" + e,
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            Object[] options = {"OK", "Cancelar"};
            // showOptionDialog returns the index of the chosen button, so "OK" at index 0 matches
            // YES_OPTION (0); "Cancelar" or closing the dialog skips the mail draft.
            int n = JOptionPane.showOptionDialog(frame,
                    "Deberá adjuntar el PDF correspondiente al proyecto situado en:\n " + path,
                    "Aviso", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0]);

            if (n == JOptionPane.YES_OPTION) {
                try {
                    // The subject names the project; the body is fixed text, and the PDF is not
                    // attached, which is why the dialog above tells the user to attach it.
                    String subject = "Configurador series Hager - " + "Su proyecto " + lookManager.getProjectItemSelected().getName();
                    String body = "Señores:\n\n" +
                            "Les agradecemos su confianza al consultarnos. A continuación, les enviamos la propuesta que se a justa mejor a las necesidades de su instalación teniendo en cuenta la documentación aportada por Vds.\n\n" +
                            "El presupuesto adjunto está basado en los datos y preferencias aportados por Vds. Se trata de una oferta estrictamente económica; ésta, no incluye materiales auxiliares, accesorios, cableado ni la interconexión entre los distintos elementos.\n\n" +
                            "Aconsejamos la comprobación por parte del cliente de la relación de referencias aparecidas en la oferta a fín de evitar interpretaciones erróneas en los criterios de realización de la misma, de lo cual HAger no se responsabiliza.\n\n" +
                            "La validez de la oferta es de un mes desde la fecha de su realización.\n\n" +
                            "Quedamos a su entera disposición para cualquier información adicional que precisen y les saludamos cordialmente.\n\n\n\n" +
                            "Hager Sistemas, S.A.U.";

                    // use URLEncoder to URL encode the mailto subject & body
                    // make sure to replace "+" with "%20" to show up nicely
                    subject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20");
                    // URLEncoder turns spaces into '+', which mailto does not read as spaces, so
                    // "Su proyecto" becomes "Su%20proyecto" after the replace.
                    body = URLEncoder.encode(body, "UTF-8").replace("+", "%20");
                    // Desktop.mail opens the default mail client with a draft built from this
                    // mailto URI and its fixed recipient; a failure is only logged.
                    String uri = "mailto:" + "usuario@dominio.com" + "?subject=" + subject + "&body=" + body;
                    Desktop.getDesktop().mail(new URI(uri));
                } catch (IOException | URISyntaxException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    /**
     * Expands a '#'-separated list of references, where a part such as "2x R1" means two per
     * frame; "2x R1#R2" with qty 3 adds 6 of R1 and 3 of R2, and an empty string adds nothing.
     */
    private void processFrameReference(String frameString, int qty) {
        if (!frameString.equals("")) {
            String[] splitStrings = frameString.split("#");
            for (int i = 0; i < splitStrings.length; i++) {
                if (splitStrings[i].indexOf('x') != -1) {
                    String multiplier = splitStrings[i].substring(0, splitStrings[i].indexOf('x')).trim();
                    String reference = splitStrings[i].substring(splitStrings[i].indexOf('x') + 1).trim();
                    // The text before the first 'x' must be an integer, or Integer.valueOf throws
                    // NumberFormatException; both sides are trimmed, while parts without 'x' pass
                    // through untrimmed.
                    addReference(reference, Integer.valueOf(multiplier) * qty);
                } else {
                    addReference(splitStrings[i], qty);
                }
            }
        }
    }

    /**
     * Merges a reference into exportItems; empty strings, the "Mecanismo incl." marker and
     * references without a price item are dropped without notice.
     */
    private void addReference(String reference, int qty) {
        if (!reference.equals("") && !reference.equals("Mecanismo incl.")) {
            final HagerDevicePriceItem devicePriceItem = lookManager.getAppState().getAllFromDeviceWithReference(reference);
            if (devicePriceItem != null) {
                boolean found = false;
                for (int i = 0; i < exportItems.size(); i++) {
                    // A linear search by reference keeps one row per reference: repeats add units
                    // and recompute the amount, e.g. unit price 12.5 with 2 then 3 units gives 5
                    // units and 62.5.
                    if (exportItems.get(i).getReferencia().equals(reference)) {
                        exportItems.get(i).setUnidades(exportItems.get(i).getUnidades() + qty);
                        exportItems.get(i).setPvpFinal(exportItems.get(i).getUnidades() * exportItems.get(i).getPvp());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // A first sighting adds a row with the price item's reference, description and
                    // family, and its price converted by Float.valueOf times qty.
                    exportItems.add(new ExportItem(devicePriceItem.getReferencia(),
                            devicePriceItem.getDescripcion(),
                            qty,
                            Float.valueOf(devicePriceItem.getPVP()),
                            devicePriceItem.getFamilia(),
                            Float.valueOf(devicePriceItem.getPVP()) * qty));
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

}
