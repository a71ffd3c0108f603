/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package unnamed;

public class ApplicationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApplicationException() {
		super();
	}	
	
	public ApplicationException(String message) {
		super(message);
	}
}
