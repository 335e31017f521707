/*
 * Part of the stand-in for the app's backend (see BackendServer): a request the backend turns down.
 * The server answers it as {"status":"0","message":...}, which the app shows.
 */
package backend;

public class Refused extends Exception {

	private static final long serialVersionUID = 1L;

	public Refused(String message) {
		super(message);
	}
}
