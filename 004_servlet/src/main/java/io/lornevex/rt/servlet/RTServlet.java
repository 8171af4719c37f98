package io.lornevex.rt.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import li.lornevex.rt.servlet.IDExtractor;
import li.lornevex.rt.servlet.worker.RTWorker;

public class RTServlet extends HttpServlet {

	private static final long serialVersionUID = -1752048659336304554L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Each GET builds a fresh worker and runs it on the request thread; the "id" init
		// parameter is null when unset.
		new RTWorker(req, resp, getInitParameter("id"), IDExtractor.extractId(req, resp)).run();
	}
	
}
