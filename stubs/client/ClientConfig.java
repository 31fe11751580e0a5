// Stands in for datatransport's backend client configuration: the backend's endpoint.
package client;

public final class ClientConfig {
	public final String endpoint;

	public ClientConfig(String endpoint) {
		this.endpoint = endpoint;
	}
}
