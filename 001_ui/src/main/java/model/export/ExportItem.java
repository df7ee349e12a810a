/*
 * Mutable holder for one export row: a reference, a designation, a unit count, a pvp price, a
 * group and a final pvp, each with a getter and setter. No value is checked or derived; pvpFinal
 * is stored as given, not computed from pvp and unidades.
 */
package model.export;

public class ExportItem {
	private String referencia;
	private String designacion;
	private int unidades;
	private float pvp;
	private String grupo;
	private float pvpFinal;
	
	/**
	 * Arguments are stored exactly as passed, in the same order as the fields.
	 */
	public ExportItem(String referencia,String designacion,int unidades,float pvp,String grupo,float pvpFinal) {
		this.referencia = referencia;
		this.designacion = designacion;
		this.unidades = unidades;
		this.pvp = pvp;
		this.grupo = grupo;
		this.pvpFinal = pvpFinal;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getDesignacion() {
		return designacion;
	}

	public void setDesignacion(String designacion) {
		this.designacion = designacion;
	}

	public int getUnidades() {
		return unidades;
	}

	public void setUnidades(int unidades) {
		this.unidades = unidades;
	}

	public float getPvp() {
		return pvp;
	}

	public void setPvp(float pvp) {
		this.pvp = pvp;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public float getPvpFinal() {
		return pvpFinal;
	}

	public void setPvpFinal(float pvpFinal) {
		this.pvpFinal = pvpFinal;
	}
}
