/*
 * Returns the id of the request's HTTP session, which getSession() creates when none exists.
 */
package li.lornevex.rt.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IDExtractor {

	public static String extractId(HttpServletRequest req, HttpServletResponse resp) {
		return req.getSession().getId();
	}
}
