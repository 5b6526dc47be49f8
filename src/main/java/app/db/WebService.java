/*
 * Plain holder for one webservices row: a string id and a description, stored and read back
 * unchanged.
 */
package app.db;

/**
 * One row of the webservices table: a server address the settings can choose.
 */
public class WebService {
	private String id;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descripcion) {
		this.description = descripcion;
	}
}
