package model.hagerdevice;

import java.io.Serializable;

/**
 * Represents one row of the devices catalogue: a function of a serie in a colour, with its base,
 * mecanismo, tecla and marco references.
 */
public class HagerDeviceItem implements Serializable {
    private int id;
    private String serie;
    private String color;
    private String funcion;
    private String base;
    private String mecanismo;
    private String tecla;
    private String marco;

    /**
     * The parameters follow the column order AppState reads and HagerDeviceItemSerializer writes.
     */
    public HagerDeviceItem(int id, String serie, String color, String funcion, String base, String mecanismo, String tecla, String marco) {
        this.id = id;
        this.serie = serie;
        this.color = color;
        this.funcion = funcion;
        this.base = base;
        this.mecanismo = mecanismo;
        this.tecla = tecla;
        this.marco = marco;
    }

    public int getId() {
        return id;
    }

    public String getSerie() {
        return serie;
    }

    public String getColor() {
        return color;
    }

    public String getFuncion() {
        return funcion;
    }

    public String getBase() {
        return base;
    }

    public String getMecanismo() {
        return mecanismo;
    }

    public String getTecla() {
        return tecla;
    }

    public String getMarco() {
        return marco;
    }
}
