package com.ixvara.mementofx.reports;

// Stand-in: a printer is an outside device. Where the machine has none, this printer saves each
// printed page as a PNG file in the folder "printer" of the data folder and tells the user the file.

import com.ixvara.mementofx.MementoApp;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.control.Alert;

import org.controlsfx.dialog.ExceptionDialog;

/**
 * The printer of a machine that has none.
 */
public class PngPrinter {

    /**
     * Shows the page with the name of a new PNG file, and saves it there as it is shown.
     */
    public static void print(Node page) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        try {
            File folder = new File(MementoApp.getHomeFolder(), "printer");
            folder.mkdirs();
            File file = File.createTempFile("page", ".png", folder);
            alert.setHeaderText("Printed to " + file);
            alert.getDialogPane().setContent(page);
            alert.show();
            ImageIO.write(SwingFXUtils.fromFXImage(page.snapshot(null, null), null), "png", file);
        } catch (IOException e) {
            alert.close();
            new ExceptionDialog(e).show();
        }
    }
}
