/*
 * Diagnostic GET endpoint that reports whether the accessor currently yields a Comala. If it does,
 * it appends a line break and the workflow service's string form.
 */
package com.bravelix.comalaworkflowsservice;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MyServlet extends HttpServlet {

	private final ComalaAccessor comalaAccessor;

	public MyServlet(ComalaAccessor comalaAccessor) {
		this.comalaAccessor = Preconditions.checkNotNull(comalaAccessor, "comalaAccessor");
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// getComala is called once, so the instance written out is the one checked.
		Comala comala = comalaAccessor.getComala();
		Boolean exists = comala != null;
		resp.getWriter().write("Comala (composed of a WorkflowService component) exists: " + exists);
		// When the accessor returned null, the response holds only the false flag.
		if (exists) {
			resp.getWriter().write("<br>");
			resp.getWriter().write(comala.getWorkflowService().toString());
		}
	}

}
