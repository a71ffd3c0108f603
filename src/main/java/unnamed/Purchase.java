/*
 * Value holder set once by the constructor; only getters follow, so nothing changes it afterwards.
 */
package unnamed;

/**
 * A purchase as the store reports it, with the payload and request code of the flow that made it
 * and the store key it was checked against.
 */
public class Purchase {
	private String sku;
	private String developerPayload;
	/**
	 * Boxed, but always set from the constructor's int, so getRequestCode never returns null.
	 */
	private Integer requestCode;
	private String key;

	public Purchase(String sku, String developerPayload, int requestCode,
			String key) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.requestCode = requestCode;
		this.key = key;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public Integer getRequestCode() {
		return requestCode;
	}

	public String getKey() {
		return key;
	}
}
