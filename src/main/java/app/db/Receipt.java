/*
 * Mutable holder of eight String values: invoiceId, invoiceClient, drawName, drawId, amount,
 * state, date and condition. Even the ids and amount are text, so a caller converting them must
 * handle non-numeric input itself.
 */
package app.db;

public class Receipt {
	private String invoiceId;
	private String invoiceClient;
	private String drawName;
	private String amount;
	/**
	 * Pairs by parameter name with the varchar(1) estado column of the sale tables, which defaults
	 * to 'G'; nothing here limits the value to one character.
	 */
	private String state;
	private String date;
	private String condition;
	private String drawId;
	
	public Receipt(){
		
	}

	public String getDrawId() {
		return drawId;
	}

	public void setDrawId(String idsorteo) {
		this.drawId = idsorteo;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String fecha) {
		this.date = fecha;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condicion) {
		this.condition = condicion;
	}

	public String getState() {
		return state;
	}

	public void setState(String estado) {
		this.state = estado ;
	}

	public String getInvoiceId() {
		return invoiceId;
	}

	public void setInvoiceId(String id_factu) {
		this.invoiceId = id_factu;
	}

	public String getInvoiceClient() {
		return invoiceClient;
	}

	public void setInvoiceClient(String factu_y_cliente) {
		this.invoiceClient = factu_y_cliente;
	}

	public String getDrawName() {
		return drawName;
	}

	public void setDrawName(String sorteo_nombre) {
		this.drawName = sorteo_nombre;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String monto) {
		this.amount = monto;
	}
	
	
}
