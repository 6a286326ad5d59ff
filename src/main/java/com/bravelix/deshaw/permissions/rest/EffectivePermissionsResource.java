/*
 * JAX-RS resource under /page/{pageId}. GET returns a page's effective permissions, and PUT
 * propagates edit restrictions from one page or blog post. As in the space resource, the response
 * models' constructors do the work. PUT therefore resolves the page and checks that the caller may
 * set restrictions in its space before it constructs the propagating model.
 */
package com.bravelix.deshaw.permissions.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.deshaw.permissions.model.Confluence;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/page")
public class EffectivePermissionsResource {

	public EffectivePermissionsResource() {
	}

	@GET
	@Path("{pageId}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response getPage(@PathParam("pageId") String pageId) {

		if (pageId != null)
			return Response.ok(
					new EffectivePermissionsResourceModel(pageId,
							"success")).build();
		else
			return Response.ok(
					new EffectivePermissionsResourceModel("default",
							"Missing page id")).build();
	}

	@PUT
	@Path("{pageId}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response propagatePageEditRestrictions(
			@PathParam("pageId") String pageId) {

		AbstractPage page = Confluence.getPageOrBlogPost(pageId);

		if (page == null)
			return Response.ok(
					new PageEditRestrictionsResourceModel("default",
							"Invalid page id")).build();
		// The permission check needs the space of the resolved page, so it can only run after the
		// null check above.
		if (!Confluence.canSetPageRestrictions(page.getSpaceKey()))
			return Response.status(Response.Status.FORBIDDEN).build();

		return Response.ok(
				new PageEditRestrictionsResourceModel(pageId,
						"Edit page restrictions propagated for: " + page)).build();
	}
}
