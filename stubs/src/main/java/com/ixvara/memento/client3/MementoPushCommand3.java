// Stand-in for the cloud client library's MementoPushCommand3: written from its callers in 002_mementofx; data holders only, CloudServer runs the push.
package com.ixvara.memento.client3;

import com.ixvara.memento.client3.model.EntryModel3;
import com.ixvara.memento.client3.model.FieldTemplateModel3;
import com.ixvara.memento.client3.model.LibraryOptionsModel3;

import java.util.ArrayList;
import java.util.List;

public class MementoPushCommand3 {

    /**
     * One push: structure changes and changed or deleted entries.
     */
    public static class PushAttr {
        public List<LibraryModelContainer> mModels = new ArrayList<>();
        public List<EntryModel3> mEntries = new ArrayList<>();

        /**
         * One structure change of a library, to be pushed to the cloud.
         */
        public static class LibraryModelContainer {
            public int mModelVersion;
            public String mLibraryTitle;
            public String mLibraryIcon;
            public LibraryOptionsModel3 mOptions;
            public List<FieldTemplateModel3> mFields = new ArrayList<>();

            public LibraryModelContainer(int modelVersion) {
                mModelVersion = modelVersion;
            }

            public void setLibraryTitle(String title) {
                mLibraryTitle = title;
            }

            public void setLibraryIcon(String icon) {
                mLibraryIcon = icon;
            }

            public void setOptions(LibraryOptionsModel3 options) {
                mOptions = options;
            }

            public void addField(FieldTemplateModel3 field) {
                mFields.add(field);
            }

            public boolean isEmpty() {
                return mLibraryTitle == null && mLibraryIcon == null && mOptions == null && mFields.isEmpty();
            }
        }
    }
}
