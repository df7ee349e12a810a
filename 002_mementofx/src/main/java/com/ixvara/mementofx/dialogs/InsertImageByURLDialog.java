package com.ixvara.mementofx.dialogs;

import com.ixvara.mementofx.MementoApp;
import com.ixvara.mementofx.controllers.InsertImageByURLDialogController;
import com.ixvara.mementofx.utils.FXMLLoaderHelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import java.util.UUID;

import javafx.event.ActionEvent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;

import org.apache.commons.io.FileUtils;

/**
 * Downloads a picture from a typed address: OK (or Enter) starts the download, and the dialog
 * closes with the downloaded file.
 */
public class InsertImageByURLDialog extends Dialog<File> {
    private final InsertImageByURLDialogController controller;

    public InsertImageByURLDialog() {
        controller = new FXMLLoaderHelper<>("/views/insert_image_by_url.fxml", new InsertImageByURLDialogController()).getController();
        controller.init(file -> {
            setResult(file);
            close();
        });
        getDialogPane().setContent(controller);
        getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        getDialogPane().lookupButton(ButtonType.OK).disableProperty().bind(controller.getDisableOK());
        getDialogPane().lookupButton(ButtonType.OK).addEventFilter(ActionEvent.ACTION, event -> {
            event.consume();
            controller.search();
        });
        setResultConverter(button -> null);
    }

    public InsertImageByURLDialogController getController() {
        return controller;
    }

    /**
     * Asks for a picture and keeps it in the data folder's "icons"; the result is its icon id, the
     * file's URI, which LibraryIconLoader loads.
     */
    public static Optional<String> pickIcon() {
        return new InsertImageByURLDialog().showAndWait().map(InsertImageByURLDialog::saveAsIcon);
    }

    public static String saveAsIcon(File image) {
        File icon = new File(new File(MementoApp.getHomeFolder(), "icons"), UUID.randomUUID() + ".jpg");
        try {
            FileUtils.moveFile(image, icon);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return icon.toURI().toString();
    }
}
