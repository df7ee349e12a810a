// Stand-in for the cloud client library's MementoUploadLibraryCommand3: written from its callers in 002_mementofx; data holders only, CloudServer runs the upload.
package com.ixvara.memento.client3;

public class MementoUploadLibraryCommand3 {

    public static class UploadLibrary {
        public String mUuid;
        public String mTitle;
        public String mIconId;
        public int mColor;
        public int mModelVersion;

        public UploadLibrary(String uuid, String title, String iconId, int color, int modelVersion) {
            mUuid = uuid;
            mTitle = title;
            mIconId = iconId;
            mColor = color;
            mModelVersion = modelVersion;
        }
    }

    public static class UploadLibraryResult {
        private final int mModelVersion;

        public UploadLibraryResult(int modelVersion) {
            mModelVersion = modelVersion;
        }

        public int getModelVersion() {
            return mModelVersion;
        }
    }
}
