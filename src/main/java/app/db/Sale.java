/*
 * Plain holder for one report line: three strings, each with a getter and a setter, with no
 * parsing or checks, so the amounts stay as preformatted text.
 */
package app.db;

/**
 * One line of a sales report: the number (on the report by draw, the date and the draw on two
 * lines), its amount and its reventado amount, all as text.
 */
public class Sale {
	private String numero;
	private String monto;
	private String montoReven;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getMonto() {
		return monto;
	}

	public void setMonto(String monto) {
		this.monto = monto;
	}

	public String getMontoReven() {
		return montoReven;
	}

	public void setMontoReven(String montoReven) {
		this.montoReven = montoReven;
	}
}
