/*
 * Sends every cloud request through send, which is synchronized, so requests on the one shared GET
 * instance run one at a time. On each call send resolves the server folder again. If that folder
 * differs from the cached one, it builds a new CloudServer and signs in. It then hands the request
 * the current login, and turns a server's RequestException into a MementoRequestException that
 * keeps the message.
 */
package com.ixvara.mementofx.client;

import com.ixvara.memento.client3.CloudAccount;
import com.ixvara.memento.client3.CloudBilling;
import com.ixvara.memento.client3.CloudServer;
import com.ixvara.memento.client3.MementoPushCommand3;
import com.ixvara.memento.client3.MementoUploadLibraryCommand3;
import com.ixvara.memento.client3.model.LibraryRightModel3;
import com.ixvara.memento.client3.model.UserProfileModel3;
import com.ixvara.mementofx.MementoApp;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The cloud API client. The server is the local stand-in in the folder of the system property
 * "mementofx.server" (default: the "server" folder of the data folder); the user is the signed-in
 * one.
 */
public class MementoAPI {
    public static final MementoAPI GET = new MementoAPI();

    /**
     * Cached between calls. It is replaced whenever the resolved folder changes, for example when
     * the system property is changed between calls.
     */
    private CloudServer server;

    private interface Request<T> {
        T send(CloudServer server, String login) throws IOException, CloudServer.RequestException;
    }

    private synchronized <T> T send(Request<T> request) throws IOException, MementoRequestException {
        // With the property unset and the home folder /u/.mementofx, this resolves to
        // /u/.mementofx/server.
        File folder = new File(System.getProperty("mementofx.server", new File(MementoApp.getHomeFolder(), "server").getPath()));
        // File.equals compares paths, so another spelling of the same folder still creates a new
        // server and signs in again.
        if(server == null || !server.getFolder().equals(folder)) {
            server = new CloudServer(folder);
            // Signing in only happens when a server is created, not on every request.
            CloudAccount.signIn(server);
        }
        try {
            // The login is read per request, after any sign-in above.
            return request.send(server, CloudAccount.getLogin());
        } catch (CloudServer.RequestException e) {
            throw new MementoRequestException(e.getMessage());
        }
    }

    public boolean isCorporate() {
        return CloudBilling.GET.isCorporate();
    }

    public MementoUploadLibraryCommand3.UploadLibraryResult uploadLibrary(MementoUploadLibraryCommand3.UploadLibrary library)
            throws IOException, MementoRequestException {
        return send((s, login) -> s.uploadLibrary(login, library));
    }

    public void setLibraryGroup(String libraryUuid, Long groupId) throws IOException, MementoRequestException {
        // Returns null only to fit the Request interface.
        send((s, login) -> {
            s.setLibraryGroup(login, libraryUuid, groupId);
            return null;
        });
    }

    /**
     * Returns the library's model version.
     */
    public int push(String libraryUuid, MementoPushCommand3.PushAttr attr) throws IOException, MementoRequestException {
        return send((s, login) -> s.push(login, libraryUuid, attr));
    }

    public CloudServer.PullResult pull(String libraryUuid, int sinceRevision) throws IOException, MementoRequestException {
        return send((s, login) -> s.pull(login, libraryUuid, sinceRevision));
    }

    public List<LibraryRightModel3> getRights(String libraryUuid) throws IOException, MementoRequestException {
        return send((s, login) -> s.getRights(login, libraryUuid));
    }

    public LibraryRightModel3 setRight(String libraryUuid, LibraryRightModel3 right) throws IOException, MementoRequestException {
        return send((s, login) -> s.setRight(login, libraryUuid, right));
    }

    /**
     * The user's profile; only the login when the server does not know the user.
     */
    public UserProfileModel3 getUserProfile(String login) {
        try {
            // The lambda ignores the signed-in login l and asks about the login that was passed
            // in.
            return send((s, l) -> s.getUserProfile(login));
        } catch (IOException | MementoRequestException e) {
            UserProfileModel3 profile = new UserProfileModel3();
            profile.mLogin = login;
            return profile;
        }
    }

    public String getLogin() {
        return CloudAccount.getLogin();
    }

    /**
     * The server refused a request; the error message is a short code such as "user_not_found".
     */
    public static class MementoRequestException extends Exception {
        /**
         * Holds the same text as the exception message.
         */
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
