/*
 * Checked exception that wraps a BillingResult, building one from a response code and message when
 * given those instead.
 */
package unnamed;

public class StatusException extends Exception {
	
	BillingResult status;
	
	public StatusException(int response, String message) {
		this(new BillingResult(response, message));
	}
	
	public StatusException(int response, String message, Exception cause) {
		this(new BillingResult(response, message), cause);
	}
	
	public StatusException(BillingResult status) {
		this(status, null);
	}
	
	public StatusException(BillingResult status, Exception cause) {
		// The message comes from the status, so a null status throws NullPointerException here.
		super(status.getMessage(), cause);

		this.status = status;
	}
	
	public BillingResult getStatus() {
		return status;
	}	
}
