/*
 * Mutable holder of five text values: invoice, client, amount, profit and paid. Amounts are kept
 * as String, so nothing here parses or totals them; the paid setter's parameter name matches the
 * pagada column of ventatiemposenc, whose default is 'no'.
 */
package app.db;

public class ProfitRecord {
	private String invoice;
	private String client;
	private String amount;
	private String profit;
	private String paid;
	
	public ProfitRecord(){
		
	}
	

	public String getPaid() {
		return paid;
	}


	public void setPaid(String pagada) {
		this.paid = pagada;
	}


	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String factu) {
		this.invoice = factu;
	}

	public String getClient() {
		return client;
	}

	public void setClient(String cliente) {
		this.client = cliente;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String monto) {
		this.amount = monto;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String ganancia) {
		this.profit = ganancia;
	}
	
	
}
