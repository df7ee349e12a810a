/*
 * A library record kept on this machine, carrying its title, icon, options, cloud flags, saved
 * filter and sort and group settings. A new instance gets a fresh random uuid and marks this user
 * as owner. persist() stores it in Database.DB under its uuid and commits. copy() takes over
 * another instance's values, and instances order by title ignoring case.
 */
package com.ixvara.mementofx.db.models;

import com.ixvara.droidbase.utils.ITitledObject;
import com.ixvara.memento.client3.model.LibraryOptionsModel3;
import com.ixvara.mementofx.db.Database;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A library on this machine.
 */
public class LocalLibrary implements ITitledObject, Comparable<LocalLibrary> {
    private String uuid;
    private String title;
    private String iconId;
    /**
     * Starts as an empty options object, so getOptions() does not return null for a new library.
     */
    private LibraryOptionsModel3 options = new LibraryOptionsModel3();
    /**
     * 0 while the library is not on the server.
     */
    private int modelVersion;
    /**
     * No setter here: only copy() changes it, so it stays false for a library made by the
     * constructor.
     */
    private boolean encrypted;
    private boolean owner;
    private String filterUUID;
    private SortOptions sortOptions = new SortOptions();
    private GroupOptions groupOptions = new GroupOptions();

    /**
     * A new library of this machine's user, not yet on the server; reading a stored one replaces every value.
     */
    public LocalLibrary() {
        // A random uuid, so two new libraries never share the key that persist() stores them
        // under.
        uuid = UUID.randomUUID().toString();
        owner = true;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public LibraryOptionsModel3 getOptions() {
        return options;
    }

    public int getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(int modelVersion) {
        this.modelVersion = modelVersion;
    }

    /**
     * The uuid is the key, so storing again replaces the earlier record; the commit makes the
     * change durable at once.
     */
    public void persist() {
        Database.DB.libraries().put(uuid, this);
        Database.DB.commit();
    }

    /**
     * Takes over every value of other.
     */
    public void copy(LocalLibrary other) {
        // The option objects are taken by reference, so this and other share options, sortOptions
        // and groupOptions afterwards.
        uuid = other.uuid;
        title = other.title;
        iconId = other.iconId;
        options = other.options;
        modelVersion = other.modelVersion;
        encrypted = other.encrypted;
        owner = other.owner;
        filterUUID = other.filterUUID;
        sortOptions = other.sortOptions;
        groupOptions = other.groupOptions;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isOwner() {
        return owner;
    }

    public String getFilterUUID() {
        return filterUUID;
    }

    public void setFilterUUID(String filterUUID) {
        this.filterUUID = filterUUID;
    }

    public SortOptions getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(SortOptions sortOptions) {
        this.sortOptions = sortOptions;
    }

    public GroupOptions getGroupOptions() {
        return groupOptions;
    }

    public void setGroupOptions(GroupOptions groupOptions) {
        this.groupOptions = groupOptions;
    }

    @Override
    public int compareTo(LocalLibrary o) {
        // Ignores case, and a null title sorts before any other title: "apple" comes before
        // "Banana".
        return StringUtils.compareIgnoreCase(title, o.title);
    }
}
