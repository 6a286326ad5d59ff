/*
 * JAX-RS resource under /space/{spaceKey} that maps three verbs. DELETE removes inherited edit
 * restrictions, GET lists pages with their own edit restrictions, and PUT propagates edit
 * restrictions across a space. Each handler runs its checks and then builds a response model whose
 * constructor does the actual work, so every check must come before that model is created. DELETE
 * and PUT check in the same order: missing key, then permission, then a propagation already in
 * progress.
 */
package com.bravelix.deshaw.permissions.rest;

import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/space")
public class EditRestrictionsResource {

	public EditRestrictionsResource() {
	}

	@DELETE
	@Path("{spaceKey}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response bulkRemove(@PathParam("spaceKey") String spaceKey) {
		// A missing key gives a 200 response whose key is "default" and whose message explains the
		// problem, not an error status.
		if (spaceKey == null)
			return Response.ok(
					new BulkRemoveEditRestrictionsResourceModel(
							"default", "Missing space key")).build();
		// Permission is tested before the propagation state, so a caller without rights gets 403
		// even while a propagation is running.
		if (!Confluence.canSetPageRestrictions(spaceKey))
			return Response.status(Response.Status.FORBIDDEN).build();
		// A propagation already running on this space turns the request away with a retry message
		// in a 200 response.
		if (PageEditRestrictionsPropagator.isSpacePropagating(spaceKey))
			return Response.ok(
					new BulkRemoveEditRestrictionsResourceModel(
							"default", "Propagation in progress. Try again later.")).build();
		
		return Response.ok(
				new BulkRemoveEditRestrictionsResourceModel(
						spaceKey, "Inherited edit page restrictions removed from space: " + spaceKey)).build();
	}

	@GET
	@Path("{spaceKey}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response restrictedPages(@PathParam("spaceKey") String spaceKey) {
		// GET has no permission or propagation check before it builds the listing model.
		if (spaceKey == null)
			return Response.ok(
					new EditRestrictedPagesResourceModel("default",
							"Missing space key")).build();

		return Response.ok(
				new EditRestrictedPagesResourceModel(spaceKey,
						"Pages with edit restrictions from space: " + spaceKey)).build();
	}

	@PUT
	@Path("{spaceKey}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response bulkPropagate(@PathParam("spaceKey") String spaceKey) {
		if (spaceKey == null)
			return Response.ok(
					new BulkRemoveEditRestrictionsResourceModel(
							"default", "Missing space key")).build();
		if (!Confluence.canSetPageRestrictions(spaceKey))
			return Response.status(Response.Status.FORBIDDEN).build();
		if (PageEditRestrictionsPropagator.isSpacePropagating(spaceKey))
			return Response.ok(
					new BulkRemoveEditRestrictionsResourceModel(
							"default", "Propagation in progress. Try again later.")).build();

		return Response.ok(
				new BulkPropagateEditRestrictionsResourceModel(spaceKey, "Edit page restrictions propagated in space: "
						+ spaceKey)).build();
	}

}
