/*
 * Mutable bean for one draw type whose setter parameter names match tipossorteo columns built in
 * SalesDatabase.onCreate, such as retorno, retornoreven, retornobolaextra, comision, hora_bloqueo
 * and es_reventado; setters store what they receive without checks.
 */
package app.db;

public class DrawType {
	private int drawTypeId;
	private String description;
	/**
	 * Paired by name with retorno; the single draw seeded by onCreate stores 80 there and 0 in
	 * retornosegundo, retornotercero and retornobolaextra.
	 */
	private int firstReturn;
	private int revenReturn;
	private int secondReturn;
	private int thirdReturn;
	private int extraBallReturn;
	/**
	 * commission and commissionTwo pair with the nullable DECIMAL(10,2) columns comision and
	 * comisiondos; a new DrawType holds 0.0 in both until set.
	 */
	private double commission;
	private double commissionTwo;
	/**
	 * Text, like the varchar(10) hora_bloqueo column; the seeded draw uses '23:59'.
	 */
	private String blockTime;
	/**
	 * drawStatus, reventado and playsTriplex are one-letter flags; estado_sorteo, es_reventado and
	 * juega_triplex default to 'A', 'N' and 'N' when an insert omits them.
	 */
	private String drawStatus;
	private String reventado;
	private String playsTriplex;
	
	public DrawType(){
		
	}

	public String getPlaysTriplex() {
		return playsTriplex;
	}

	public void setPlaysTriplex(String juega_triplex) {
		this.playsTriplex = juega_triplex;
	}

	public int getExtraBallReturn() {
		return extraBallReturn;
	}

	public void setExtraBallReturn(int retornobolaextra) {
		this.extraBallReturn = retornobolaextra;
	}

	public double getCommission() {
		return commission;
	}

	public void setCommission(double comision) {
		this.commission = comision;
	}

	public double getCommissionTwo() {
		return commissionTwo;
	}

	public void setCommissionTwo(double comisiondos) {
		this.commissionTwo = comisiondos;
	}

	public int getRevenReturn() {
		return revenReturn;
	}

	public void setRevenReturn(int retornoreven) {
		this.revenReturn = retornoreven;
	}

	public String getReventado() {
		return reventado;
	}

	public void setReventado(String es_reventado) {
		this.reventado = es_reventado;
	}

	public String getDrawStatus() {
		return drawStatus;
	}

	public void setDrawStatus(String estado) {
		this.drawStatus = estado;
	}

	public String getBlockTime() {
		return blockTime;
	}

	public void setBlockTime(String hora_bloqueo) {
		this.blockTime = hora_bloqueo;
	}

	public int getSecondReturn() {
		return secondReturn;
	}

	public void setSecondReturn(int retornosegundo) {
		this.secondReturn = retornosegundo;
	}

	public int getThirdReturn() {
		return thirdReturn;
	}

	public void setThirdReturn(int retornotercero) {
		this.thirdReturn = retornotercero;
	}

	public int getDrawTypeId() {
		return drawTypeId;
	}

	public void setDrawTypeId(int id_tipossorteo) {
		this.drawTypeId = id_tipossorteo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descripcion) {
		this.description = descripcion;
	}

	public int getFirstReturn() {
		return firstReturn;
	}

	public void setFirstReturn(int retorno) {
		this.firstReturn = retorno;
	}
	
		

}
