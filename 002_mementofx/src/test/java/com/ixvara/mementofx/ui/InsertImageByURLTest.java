/*
 * Checks that the insert-image-by-URL dialog turns a downloaded picture into a library icon. A
 * local HTTP server serves a generated 32x32 PNG, and mementofx.home points at a temporary folder.
 * The dialog is then driven on the JavaFX thread: first a URL the server lacks, which must show
 * the error label and disable OK, then the real picture. The result is saved as an icon and
 * reloaded at 16 pixels.
 */
package com.ixvara.mementofx.ui;

import static com.ixvara.mementofx.FxTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvara.mementofx.dialogs.InsertImageByURLDialog;
import com.ixvara.mementofx.resources.LibraryIconLoader;
import com.ixvara.resources.CommonStrings;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InsertImageByURLTest {
    @TempDir
    File home;

    /**
     * Polls the condition on the JavaFX thread up to 100 times, 100 ms apart (about 10 s). It then
     * asserts it once more, so a timeout fails the test instead of passing silently.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !onFx(condition); i++)
            Thread.sleep(100);
        assertTrue(onFx(condition));
    }

    @Test
    void downloadedPictureBecomesAnIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black; only its PNG bytes matter, and they become the
        // response body.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, read back when the address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /pic.png has a context, so the JDK server answers /missing.png with 404.
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // setProperty returns the previous value, which the finally block puts back or clears.
        String oldHome = System.setProperty("mementofx.home", home.getPath());
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            InsertImageByURLDialog dialog = onFx(InsertImageByURLDialog::new);
            Button ok = onFx(() -> (Button) dialog.getDialogPane().lookupButton(ButtonType.OK));
            onFx(() -> {
                dialog.getController().url.setText(address + "/missing.png");
                ok.fire();
                return null;
            });
            waitFor(() -> CommonStrings.getString("image.insert.error").equals(dialog.getController().notFoundLabel.getText()) && ok.isDisabled());
            onFx(() -> {
                dialog.getController().url.setText(address + "/pic.png");
                ok.fire();
                return null;
            });
            waitFor(() -> dialog.getResult() != null);
            String iconId = InsertImageByURLDialog.saveAsIcon(dialog.getResult());
            // The temporary home starts empty, so the saved icon is the only file in icons, and
            // its file URI is the returned id.
            assertTrue(new File(home, "icons").listFiles()[0].toURI().toString().equals(iconId));
            Image icon = onFx(() -> LibraryIconLoader.GET.loadIconById(iconId, 16));
            // The image can load in the background, so its width is read only once progress
            // reaches 1. A width of 16 shows the 32-pixel picture was scaled to the requested
            // size.
            waitFor(() -> icon.getProgress() == 1);
            assertEquals(16, icon.getWidth());
        } finally {
            server.stop(0);
            if (oldHome == null)
                System.clearProperty("mementofx.home");
            else
                System.setProperty("mementofx.home", oldHome);
        }
    }
}
