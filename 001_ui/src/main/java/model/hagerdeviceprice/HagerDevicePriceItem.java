package model.hagerdeviceprice;

import java.io.Serializable;

/**
 * Represents one row of the price list. Only the fields the quote prints are kept.
 */
public class HagerDevicePriceItem implements Serializable {
    private String referencia;
    private String descripcion;
    private String pvp;
    private String familia;

    /**
     * The parameters follow the column order of the devicesPrices table. pvp stays text until the
     * quote converts it.
     */
    public HagerDevicePriceItem(int id, String referencia, String refTarifa, String ean, String descripcion, String embalaje, String pvp, String familia) {
        this.referencia = referencia;
        this.descripcion = descripcion;
        this.pvp = pvp;
        this.familia = familia;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getPVP() {
        return pvp;
    }

    public String getFamilia() {
        return familia;
    }
}
