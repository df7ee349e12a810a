package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.MementoUploadLibraryCommand3;

import java.io.IOException;

/**
 * The cloud API client.
 */
public class MementoAPI {
    public static final MementoAPI GET = new MementoAPI();

    public boolean isCorporate() {
        throw new UnsupportedOperationException();
    }

    public MementoUploadLibraryCommand3.UploadLibraryResult uploadLibrary(MementoUploadLibraryCommand3.UploadLibrary library)
            throws IOException, MementoRequestException {
        throw new UnsupportedOperationException();
    }

    public void setLibraryGroup(String libraryUuid, Long groupId) throws IOException, MementoRequestException {
        throw new UnsupportedOperationException();
    }

    /**
     * The server refused a request; the error message is a short code such as "user_not_found".
     */
    public static class MementoRequestException extends Exception {
        private final String errorMessage;

        public MementoRequestException(String errorMessage) {
            super(errorMessage);
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
