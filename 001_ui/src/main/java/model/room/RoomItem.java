/*
 * Holds one item's data: id, name, icon resource name, projectItemId, color, serie, and nine pairs
 * of a marco count with a reference string. getNumberOfDevices weights those counts into the total
 * that RoomItemCellRenderer shows in a list. RoomtItemSerializer writes and reads every field, in
 * constructor order, to store items through MapDB. The short constructor sets every reference to
 * an empty string so that a new item can be serialized at once. The copy constructor gives an edit
 * dialog a separate instance to change.
 */
package model.room;

import java.io.Serializable;

/**
 * Represents a generic room item used in the application.
 */
public class RoomItem implements Serializable {
    /**
     * Written first by the serializer as a long and passed first to the full constructor, so it
     * stays the leading value of the stored record.
     */
    private long id;
    private String name;
    private String icon;
    /**
     * Set by the constructors and setProjectItemId; nothing in this class checks that it matches
     * an existing item.
     */
    private long projectItemId;
    private String color;
    private String serie;


    // Require 1 element frame
    private int marco1Elemento;
    private String marco1ElementoRef;

    // Horizontal Frames 2
    private int marco2EH;
    private String marco2EHRef;

    // Vertical frames 2
    private int marco2EV;
    private String marco2EVRef;

    // Horizontal frames 3
    private int marco3EH;
    private String marco3EHRef;

    // Vertical frames 3
    private int marco3EV;
    private String marco3EVRef;

    // Horizontal frames 4
    private int marco4EH;
    private String marco4EHRef;

    // Vertical frames 4
    private int marco4EV;
    private String marco4EVRef;

    // Horizontal frames 5
    private int marco5EH;
    private String marco5EHRef;

    // Vertical frames 5
    private int marco5EV;
    private String marco5EVRef;

    /**
     * Leaves all nine counts at Java's default of 0, so getNumberOfDevices returns 0 for an item
     * built here.
     */
    public RoomItem(long id, String name, String icon, long projectItemId, String color, String serie) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.projectItemId = projectItemId;
        this.color = color;
        this.serie = serie;

        // The references must not be null, because DataOutput.writeUTF in the serializer throws
        // NullPointerException on null. Without these assignments a freshly created item could not
        // be saved.
        this.marco1ElementoRef = "";
        this.marco2EHRef = "";
        this.marco2EVRef = "";
        this.marco3EHRef = "";
        this.marco3EVRef = "";
        this.marco4EHRef = "";
        this.marco4EVRef = "";
        this.marco5EHRef = "";
        this.marco5EVRef = "";
    }

    /**
     * Stores every argument as given, including null strings, so callers that will serialize the
     * item must pass non-null references. The serializer's deserialize calls this constructor with
     * values in exactly this parameter order.
     */
    public RoomItem(long id,
                    String name,
                    String icon,
                    long projectItemId,
                    String color,
                    String serie,
                    int marco1Elemento,
                    String marco1ElementoRef,
                    int marco2EH,
                    String marco2EHRef,
                    int marco2EV,
                    String marco2EVRef,
                    int marco3EH,
                    String marco3EHRef,
                    int marco3EV,
                    String marco3EVRef,
                    int marco4EH,
                    String marco4EHRef,
                    int marco4EV,
                    String marco4EVRef,
                    int marco5EH,
                    String marco5EHRef,
                    int marco5EV,
                    String marco5EVRef) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.projectItemId = projectItemId;
        this.color = color;
        this.serie = serie;
        this.marco1Elemento = marco1Elemento;
        this.marco1ElementoRef = marco1ElementoRef;
        this.marco2EH = marco2EH;
        this.marco2EHRef = marco2EHRef;
        this.marco2EV = marco2EV;
        this.marco2EVRef = marco2EVRef;
        this.marco3EH = marco3EH;
        this.marco3EHRef = marco3EHRef;
        this.marco3EV = marco3EV;
        this.marco3EVRef = marco3EVRef;
        this.marco4EH = marco4EH;
        this.marco4EHRef = marco4EHRef;
        this.marco4EV = marco4EV;
        this.marco4EVRef = marco4EVRef;
        this.marco5EH = marco5EH;
        this.marco5EHRef = marco5EHRef;
        this.marco5EV = marco5EV;
        this.marco5EVRef = marco5EVRef;
    }

    /**
     * A copy for a dialog to edit, so that cancelling leaves the original as it was.
     */
    public RoomItem(RoomItem other) {
        // All fields are primitives or immutable Strings, so passing them to the full constructor
        // is enough. Later setter calls on the copy do not touch the original object.
        this(other.id, other.name, other.icon, other.projectItemId, other.color, other.serie,
                other.marco1Elemento, other.marco1ElementoRef, other.marco2EH, other.marco2EHRef,
                other.marco2EV, other.marco2EVRef, other.marco3EH, other.marco3EHRef,
                other.marco3EV, other.marco3EVRef, other.marco4EH, other.marco4EHRef,
                other.marco4EV, other.marco4EVRef, other.marco5EH, other.marco5EHRef,
                other.marco5EV, other.marco5EVRef);
    }

    /**
     * Each marcoN count is multiplied by N and the results are added, with horizontal and vertical
     * counts weighted the same. Example: marco1Elemento=2, marco2EH=1, marco3EV=1 gives 2 + 2 + 3
     * = 7. The renderer shows this value with the %d format.
     */
    public int getNumberOfDevices() {
        return this.marco1Elemento +
                this.marco2EH*2 + this.marco2EV*2 +
                this.marco3EH*3 + this.marco3EV*3 +
                this.marco4EH*4 + this.marco4EV*4 +
                this.marco5EH*5 + this.marco5EV*5;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName(){
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon(){
        return icon;
    }

    public void setIcon(String icon){
        this.icon = icon;
    }

    public long getProjectItemId(){
        return this.projectItemId;
    }

    public void setProjectItemId(long id){
        this.projectItemId = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public int getMarco1Elemento() {
        return marco1Elemento;
    }

    /**
     * Setters store values as given and make no range or null checks. Reference setters given null
     * make the next serialize call throw.
     */
    public void setMarco1Elemento(int marco1Elemento) {
        this.marco1Elemento = marco1Elemento;
    }

    public String getMarco1ElementoRef() {
        return marco1ElementoRef;
    }

    public void setMarco1ElementoRef(String marco1ElementoRef) {
        this.marco1ElementoRef = marco1ElementoRef;
    }

    public int getMarco2EH() {
        return marco2EH;
    }

    public void setMarco2EH(int marco2EH) {
        this.marco2EH = marco2EH;
    }

    public String getMarco2EHRef() {
        return marco2EHRef;
    }

    public void setMarco2EHRef(String marco2EHRef) {
        this.marco2EHRef = marco2EHRef;
    }

    public int getMarco2EV() {
        return marco2EV;
    }

    public void setMarco2EV(int marco2EV) {
        this.marco2EV = marco2EV;
    }

    public String getMarco2EVRef() {
        return marco2EVRef;
    }

    public void setMarco2EVRef(String marco2EVRef) {
        this.marco2EVRef = marco2EVRef;
    }

    public int getMarco3EH() {
        return marco3EH;
    }

    public void setMarco3EH(int marco3EH) {
        this.marco3EH = marco3EH;
    }

    public String getMarco3EHRef() {
        return marco3EHRef;
    }

    public void setMarco3EHRef(String marco3EHRef) {
        this.marco3EHRef = marco3EHRef;
    }

    public int getMarco3EV() {
        return marco3EV;
    }

    public void setMarco3EV(int marco3EV) {
        this.marco3EV = marco3EV;
    }

    public String getMarco3EVRef() {
        return marco3EVRef;
    }

    public void setMarco3EVRef(String marco3EVRef) {
        this.marco3EVRef = marco3EVRef;
    }

    public int getMarco4EH() {
        return marco4EH;
    }

    public void setMarco4EH(int marco4EH) {
        this.marco4EH = marco4EH;
    }

    public String getMarco4EHRef() {
        return marco4EHRef;
    }

    public void setMarco4EHRef(String marco4EHRef) {
        this.marco4EHRef = marco4EHRef;
    }

    public int getMarco4EV() {
        return marco4EV;
    }

    public void setMarco4EV(int marco4EV) {
        this.marco4EV = marco4EV;
    }

    public String getMarco4EVRef() {
        return marco4EVRef;
    }

    public void setMarco4EVRef(String marco4EVRef) {
        this.marco4EVRef = marco4EVRef;
    }

    public int getMarco5EH() {
        return marco5EH;
    }

    public void setMarco5EH(int marco5EH) {
        this.marco5EH = marco5EH;
    }

    public String getMarco5EHRef() {
        return marco5EHRef;
    }

    public void setMarco5EHRef(String marco5EHRef) {
        this.marco5EHRef = marco5EHRef;
    }

    public int getMarco5EV() {
        return marco5EV;
    }

    public void setMarco5EV(int marco5EV) {
        this.marco5EV = marco5EV;
    }

    public String getMarco5EVRef() {
        return marco5EVRef;
    }

    /**
     * Last reference field; the serializer writes it after marco5EV and reads it back as the final
     * constructor argument.
     */
    public void setMarco5EVRef(String marco5EVRef) {
        this.marco5EVRef = marco5EVRef;
    }
}
