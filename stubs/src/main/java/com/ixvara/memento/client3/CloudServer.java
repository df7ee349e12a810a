// Stand-in for the cloud server: keeps users, groups, libraries, pushed structure, entries and rights as JSON files in one local folder.
package com.ixvara.memento.client3;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvara.memento.client3.model.EntryModel3;
import com.ixvara.memento.client3.model.GroupModel3;
import com.ixvara.memento.client3.model.LibraryRightModel3;
import com.ixvara.memento.client3.model.UserProfileModel3;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Files: users.json (login to profile), groups.json (id to group), libraries/&lt;uuid&gt;.json.
 * Each library has an owner, who has every right; others get theirs from the library's rows, by
 * login, "@" group id or "_all_memento_users_".
 */
public class CloudServer {
    public static final String ALL_USERS = "_all_memento_users_";
    private static final Gson gson = new Gson();

    private final File folder;

    public CloudServer(File folder) {
        this.folder = folder;
    }

    public File getFolder() {
        return folder;
    }

    /**
     * The server refused a request; the message is a short code such as "user_not_found".
     */
    public static class RequestException extends Exception {
        public RequestException(String code) {
            super(code);
        }
    }

    public static class PullResult {
        public List<EntryModel3> mEntries = new ArrayList<>();
        /**
         * The library's revision; pass it to the next pull.
         */
        public int mRevision;
        /**
         * The puller's right.
         */
        public LibraryRightModel3 mRight;
    }

    private static class Library {
        String mOwner;
        String mTitle;
        String mIconId;
        int mColor;
        int mModelVersion;
        int mRevision;
        List<MementoPushCommand3.PushAttr.LibraryModelContainer> mModels = new ArrayList<>();
        Map<String, EntryModel3> mEntries = new LinkedHashMap<>();
        Map<String, LibraryRightModel3> mRights = new LinkedHashMap<>();
    }

    public synchronized void registerUser(UserProfileModel3 user) throws IOException {
        Map<String, UserProfileModel3> users = users();
        if (!users.containsKey(user.mLogin)) {
            users.put(user.mLogin, user);
            write("users.json", users);
        }
    }

    public synchronized UserProfileModel3 getUserProfile(String login) throws IOException, RequestException {
        UserProfileModel3 user = users().get(login);
        if (user == null)
            throw new RequestException("user_not_found");
        return user;
    }

    public synchronized MementoUploadLibraryCommand3.UploadLibraryResult uploadLibrary(String login,
            MementoUploadLibraryCommand3.UploadLibrary upload) throws IOException, RequestException {
        if (new File(folder, "libraries/" + upload.mUuid + ".json").exists())
            throw new RequestException("library_exists");
        Library library = new Library();
        library.mOwner = login;
        library.mTitle = upload.mTitle;
        library.mIconId = upload.mIconId;
        library.mColor = upload.mColor;
        library.mModelVersion = 1;
        save(upload.mUuid, library);
        return new MementoUploadLibraryCommand3.UploadLibraryResult(library.mModelVersion);
    }

    /**
     * Gives the group's members the usual rights on the library.
     */
    public synchronized void setLibraryGroup(String login, String uuid, long groupId) throws IOException, RequestException {
        Library library = owned(login, uuid);
        Map<String, GroupModel3> groups = read("groups.json", TypeToken.getParameterized(Map.class, String.class, GroupModel3.class).getType());
        GroupModel3 group = groups != null ? groups.get(String.valueOf(groupId)) : null;
        if (group == null)
            throw new RequestException("group_not_found");
        LibraryRightModel3 right = new LibraryRightModel3();
        right.mUserLogin = "@" + groupId;
        right.mGroup = group;
        right.mRead = right.mWrite = right.mDelete = 1;
        right.mCreate = true;
        library.mRights.put(right.mUserLogin, right);
        save(uuid, library);
    }

    /**
     * Stores the structure changes (owner only) and the entries; returns the model version.
     */
    public synchronized int push(String login, String uuid, MementoPushCommand3.PushAttr attr) throws IOException, RequestException {
        Library library = library(uuid);
        LibraryRightModel3 right = right(login, library);
        if (!attr.mModels.isEmpty()) {
            if (!login.equals(library.mOwner))
                throw new RequestException("access_denied");
            library.mModels.addAll(attr.mModels);
            library.mModelVersion++;
        }
        for (EntryModel3 entry : attr.mEntries) {
            EntryModel3 old = library.mEntries.get(entry.mUUID);
            // Code 3 depends on the entry's user fields, which only the client reads.
            int code = old == null ? (right.isCreate() ? 1 : 0) : entry.mJson == null ? right.getDelete() : right.getWrite();
            if (code == 0 || code == 2 && !login.equals(old.mAuthor))
                throw new RequestException("access_denied");
            entry.mAuthor = old != null ? old.mAuthor : login;
            entry.mRevision = ++library.mRevision;
            library.mEntries.put(entry.mUUID, entry);
        }
        save(uuid, library);
        return library.mModelVersion;
    }

    /**
     * The entries stored after the given revision that the user may read.
     */
    public synchronized PullResult pull(String login, String uuid, int sinceRevision) throws IOException, RequestException {
        Library library = library(uuid);
        PullResult result = new PullResult();
        result.mRight = right(login, library);
        for (EntryModel3 entry : library.mEntries.values()) {
            if (entry.mRevision > sinceRevision && (result.mRight.getRead() == 1 || login.equals(entry.mAuthor)))
                result.mEntries.add(entry);
        }
        result.mRevision = library.mRevision;
        return result;
    }

    public synchronized List<LibraryRightModel3> getRights(String login, String uuid) throws IOException, RequestException {
        return new ArrayList<>(owned(login, uuid).mRights.values());
    }

    /**
     * Saves a row (owner only); a row without any right is removed. Returns the saved row.
     */
    public synchronized LibraryRightModel3 setRight(String login, String uuid, LibraryRightModel3 right) throws IOException, RequestException {
        Library library = owned(login, uuid);
        if (!right.isRightForGroup() && !ALL_USERS.equals(right.mUserLogin) && !users().containsKey(right.mUserLogin))
            throw new RequestException("user_not_found");
        if (right.isAllDeny())
            library.mRights.remove(right.mUserLogin);
        else
            library.mRights.put(right.mUserLogin, right);
        save(uuid, library);
        return gson.fromJson(gson.toJson(right), LibraryRightModel3.class);
    }

    private LibraryRightModel3 right(String login, Library library) throws RequestException {
        if (login.equals(library.mOwner)) {
            LibraryRightModel3 right = new LibraryRightModel3();
            right.mUserLogin = login;
            right.mRead = right.mWrite = right.mDelete = 1;
            right.mCreate = true;
            right.mWorkplace = 8;
            return right;
        }
        LibraryRightModel3 right = library.mRights.getOrDefault(login, library.mRights.get(ALL_USERS));
        if (right == null || right.getRead() == 0)
            throw new RequestException("access_denied");
        return right;
    }

    private Library owned(String login, String uuid) throws IOException, RequestException {
        Library library = library(uuid);
        if (!login.equals(library.mOwner))
            throw new RequestException("access_denied");
        return library;
    }

    private Library library(String uuid) throws IOException, RequestException {
        Library library = read("libraries/" + uuid + ".json", Library.class);
        if (library == null)
            throw new RequestException("library_not_found");
        return library;
    }

    private void save(String uuid, Library library) throws IOException {
        write("libraries/" + uuid + ".json", library);
    }

    private Map<String, UserProfileModel3> users() throws IOException {
        Map<String, UserProfileModel3> users = read("users.json", TypeToken.getParameterized(LinkedHashMap.class, String.class, UserProfileModel3.class).getType());
        return users != null ? users : new LinkedHashMap<>();
    }

    private <T> T read(String name, Type type) throws IOException {
        File file = new File(folder, name);
        return file.exists() ? gson.fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8), type) : null;
    }

    private void write(String name, Object value) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), gson.toJson(value), StandardCharsets.UTF_8);
    }
}
