/*
 * Downloads an image from a URL typed by the user into a temporary file and hands that file to the
 * listener given to init. search restarts the download service. While the download runs, a
 * progress indicator takes the place of the URL label. If it fails, an error text appears, and OK
 * stays disabled until the URL is edited or a new search starts.
 */
package com.ixvara.mementofx.controllers;

import com.ixvara.mementofx.utils.HttpClientHelper;
import com.ixvara.resources.CommonStrings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class InsertImageByURLDialogController extends VBox implements Initializable {
    public TextField url;
    public ProgressIndicator progress;
    public Label notFoundLabel;
    public Label urlLabel;

    private DownloadImageByURLService downloadService = new DownloadImageByURLService();
    private Consumer<File> findListener;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        progress.visibleProperty().bind(downloadService.runningProperty());
        urlLabel.visibleProperty().bind(progress.visibleProperty().not());

        // findListener is the consumer passed to init, so init must be called before a download
        // can succeed.
        downloadService.setOnSucceeded(event -> findListener.accept(downloadService.getValue()));

        downloadService.setOnFailed(this::onFailFind);
        // The error label is shown only while its text is non-empty; setting the text to null
        // hides it again.
        notFoundLabel.visibleProperty().bind(notFoundLabel.textProperty().isNotEmpty());

        // Editing the URL clears the error text, which hides the label and enables OK again unless
        // a download is running.
        url.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> notFoundLabel.setText(null));
        url.requestFocus();
    }

    public void init(Consumer<File> findListener) {
        this.findListener = findListener;
    }

    private void onFailFind(WorkerStateEvent workerStateEvent) {
        notFoundLabel.setText(CommonStrings.getString("image.insert.error"));
    }

    /**
     * OK is disabled while a download runs or while the error label is visible.
     */
    public BooleanBinding getDisableOK() {
        return Bindings.or(downloadService.runningProperty(), notFoundLabel.visibleProperty());
    }

    public void search() {
        notFoundLabel.setText(null);
        // restart cancels any running task and starts a new one with the URL currently typed.
        downloadService.setUrl(url.getText()).restart();
    }

    public static class DownloadImageByURLService extends Service<File> {
        private String url;

        public DownloadImageByURLService setUrl(String url) {
            this.url = url;
            return this;
        }

        @Override
        protected Task<File> createTask() {
            return new Task<File>() {
                @Override
                protected File call() throws Exception {
                    // The temporary file always gets a .jpg suffix, whatever the downloaded
                    // content is.
                    File result = File.createTempFile("image_", ".jpg");
                    try (Response response = HttpClientHelper.okClient.newCall(
                            new Request.Builder().url(url).build()).execute()) {
                        if(response.isSuccessful()) {
                            try (BufferedInputStream bis = new BufferedInputStream(response.body().byteStream());
                                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(result), 1024)) {
                                IOUtils.copy(bis, bos);
                            }
                            // A download cancelled after the copy does not return the file; it
                            // falls through to the delete below.
                            if(!isCancelled()) return result;
                        }
                    } catch (Exception e) {
                        // A bad URL, an unreachable host or a failed copy also deletes the file.
                        result.delete();
                        throw e;
                    }
                    // Reached when the response is not successful or the task was cancelled; the
                    // file is deleted and the IOException marks the service as failed.
                    result.delete();
                    throw new IOException();
                }
            };
        }
    }
}
