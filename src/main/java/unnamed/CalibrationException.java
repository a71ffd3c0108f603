/*
 * Checked exception with an optional message; the no-argument form leaves the message null.
 */
package unnamed;

public class CalibrationException extends Exception {
	private static final long serialVersionUID = 1L;

	public CalibrationException() {		
	}
	
	public CalibrationException(String message)
	{
		super(message);
	}
}
