/*
 * Header of a pending sale; SalesDatabase.pendingHeaderValues copies every field into a
 * ventatiemposenc_Pend row and supplies tstamp from the clock itself, so this bean carries no
 * timestamp and pagada is left to its column default.
 */
package app.db;

public class PendingSaleHeader {
	/**
	 * Becomes the id primary key; a repeated value makes insertPendingHeader return false.
	 */
	private int saleId;
	private int drawTypeId;
	private String client;
	private String state;
	private String drawDate;
	private String user;
	/**
	 * Always put by the mapper, even when null, so the column default 'contado' is not applied and
	 * null is stored as NULL.
	 */
	private String condition;
	private int amount;

	public PendingSaleHeader(){

	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condicion) {
		this.condition = condicion;
	}

	public int getSaleId() {
		return saleId;
	}

	public void setSaleId(int id_ventatiemposenc) {
		this.saleId = id_ventatiemposenc;
	}

	public int getDrawTypeId() {
		return drawTypeId;
	}

	public void setDrawTypeId(int tipossorteo) {
		this.drawTypeId = tipossorteo;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String cliente) {
		this.client = cliente;
	}

	public String getState() {
		return state;
	}

	public void setState(String estado) {
		this.state = estado;
	}

	public String getDrawDate() {
		return drawDate;
	}

	public void setDrawDate(String fechadesorteo) {
		this.drawDate = fechadesorteo;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String usuario) {
		this.user = usuario;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int monto_ventatiemposenc) {
		this.amount = monto_ventatiemposenc;
	}



}
