package model.project;

import java.io.Serializable;

/**
 * Represents a project, the top of the project / room / device tree.
 */
public class ProjectItem implements Serializable {
    private long id;
    private String name;
    private String address;
    private String icon;
    private String defaulfFamily;

    /**
     * The parameters follow the order in which ProjectItemSerializer reads them. The strings are
     * written with writeUTF, so they must not be null.
     */
    public ProjectItem(long id, String name, String address, String icon, String defaulfFamily) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.icon = icon;
        this.defaulfFamily = defaulfFamily;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDefaulfFamily() {
        return defaulfFamily;
    }
}
