/*
 * Pairs a billing response code with its message; success and failure depend only on whether the
 * code is zero, so every nonzero code is a failure.
 */
package unnamed;

/**
 * The outcome of a billing call: a response code, 0 for success, and a message.
 */
public class BillingResult {
	private int response;
	private String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
