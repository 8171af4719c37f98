/*
 * Handles GET on /rt by passing the request, the response and two ids to a new RTWorker and
 * running it on the request thread.
 */
package io.lornevex.rt.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import li.lornevex.rt.servlet.IDExtractor;
import li.lornevex.rt.servlet.worker.RTWorker;

/**
 * loadOnStartup makes the container create this servlet at deployment, not on the first request.
 */
@WebServlet(loadOnStartup=1, urlPatterns = {"/rt"})
public class RTServlet extends HttpServlet {

	private static final long serialVersionUID = -1752048659336304554L;
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// getInitParameter returns null if no id init parameter is configured.
		new RTWorker(req, resp, getInitParameter("id"), IDExtractor.extractId(req, resp)).run();
	}

}
