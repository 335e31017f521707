/*
 * Part of the stand-in for the app's backend (see BackendServer): one endpoint, such as login.php.
 */
package backend;

import com.google.gson.JsonObject;

public interface Endpoint {

	/** Does the request's work on the store and returns the whole answer (the envelope). */
	JsonObject handle(Call call) throws Refused;
}
