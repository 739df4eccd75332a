/*
 * Builds a JAX-RS response that carries the given status and a plain string body.
 */
package com.solridex.appcore.rest;

import javax.ws.rs.core.Response;

public class RestUtils {

    public static Response buildResponse(Response.Status status, String entity) {
        return Response.status(status).entity(entity).build();
    }
}
