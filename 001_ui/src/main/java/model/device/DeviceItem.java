package model.device;

import java.io.Serializable;

/**
 * Represents a device placed in a room: a catalogue function with its mecanismo, marco and tecla
 * references and the number of units.
 */
public class DeviceItem implements Serializable {
    private long id;
    private long roomId;
    private long projectId;
    private String mecanismo;
    private String marco;
    private String tecla;
    private int quantity;
    private String function;

    /**
     * The parameters follow the order in which DeviceItemSerializer reads them. An empty
     * mecanismo marks a device with no match in the room's serie and colour.
     */
    public DeviceItem(long id, long roomId, long projectId, String mecanismo, String marco, String tecla, int quantity, String function) {
        this.id = id;
        this.roomId = roomId;
        this.projectId = projectId;
        this.mecanismo = mecanismo;
        this.marco = marco;
        this.tecla = tecla;
        this.quantity = quantity;
        this.function = function;
    }

    public long getId() {
        return id;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getProjectId() {
        return projectId;
    }

    public String getMecanismo() {
        return mecanismo;
    }

    public void setMecanismo(String mecanismo) {
        this.mecanismo = mecanismo;
    }

    public String getMarco() {
        return marco;
    }

    public void setMarco(String marco) {
        this.marco = marco;
    }

    public String getTecla() {
        return tecla;
    }

    public void setTecla(String tecla) {
        this.tecla = tecla;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
