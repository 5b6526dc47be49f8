/*
 * Holds one configuracion row as a mutable bean; SalesDatabase.updateConfiguration writes
 * getDescription and getParameters into descripcion and parametros of the row whose id equals
 * getConfigId.
 */
package app.db;

public class Configuration {
	private int configId;
	private String description;
	private String parameters;
	
	public Configuration(){
		
	}

	public int getConfigId() {
		return configId;
	}

	public void setConfigId(int id_configuracion) {
		this.configId = id_configuracion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descripcion_configuracion) {
		this.description = descripcion_configuracion;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parametros) {
		this.parameters = parametros;
	}
	
	
}
