/*
 * Serves the agent endpoints under /agent. One reports the server version. Two read the bundled
 * codeaware-embedded-md5.properties resource, one to compare a caller's checksum and one to stream
 * the zip named by its version. The last looks up rules for checksums through the injected
 * AgentDataService. The status and download handlers each load the properties on their own call,
 * so neither depends on the other having run. Failures in rulesLookup come back as a JSON object
 * with a single message field built by errorResponseJson.
 */
package com.solridex.importer.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solridex.appcore.rest.RestUtils;
import com.solridex.datamodel.GlobalContext;
import com.solridex.importer.model.RuleResult;
import com.solridex.importer.service.AgentDataService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.NoSuchFileException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/agent")
@Produces({ MediaType.APPLICATION_JSON})
public class Agent {

	private static final Log log = LogFactory.getLog(Agent.class);
	
	@Autowired
	private AgentDataService agentDataService;

	@GET
	@Path("supports/")
	public Response agentSupport(@HeaderParam("Authorization") String Authorization, @Context HttpHeaders headers) {
		List<String> arguments = new ArrayList<String>();
		arguments.add("/api/v1/agent/supports");
		arguments.add("GET");

		Gson gson = new GsonBuilder().create();
		JsonObject jsonObj = new JsonObject();
		// Answers with a one-key JSON object whose key is fnci.version and whose value comes from
		// GlobalContext.
		jsonObj.addProperty("fnci.version", GlobalContext.getVersion());
		
		return RestUtils.buildResponse(Response.Status.OK, gson.toJson(jsonObj));
	}
	
	@GET
	@Path("status/")
	public Response fncaStatus(@QueryParam("md5") String existingMD5, @HeaderParam("Authorization") String Authorization, @Context HttpHeaders headers) {
		List<String> arguments = new ArrayList<String>();
		arguments.add("/api/v1/agent/status");
		arguments.add("GET");
		

		// The empty defaults survive when the resource can't be read: Properties.load rejects a
		// null stream, the catch only logs it, and the response still goes out with 200.
		String caMD5 = "";
		String caVersion = "";
		Properties properties = new Properties();
		try (InputStream md5Properties = getClass().getClassLoader().getResourceAsStream("codeaware-embedded-md5.properties")) {
			properties.load(md5Properties);
			caMD5 = properties.getProperty("md5");
			caVersion = properties.getProperty("version");
		}
		catch(Exception ex) {
			log.error("Failed to get the MD5 from embedded codeaware zip", ex);
		}

		Gson gson = new GsonBuilder().create();
		JsonObject jsonObj = new JsonObject();
		
		// A caller that sends no md5, or one that differs from the bundled one, is told to update;
		// e.g. caller abc against bundled abc gives no, while caller abc against bundled abd gives
		// yes.
		boolean update = existingMD5 == null || !existingMD5.equals(caMD5);
		jsonObj.addProperty("update", update ? "yes" : "no");
		jsonObj.addProperty("md5", caMD5);
		jsonObj.addProperty("version", caVersion);
		
		return RestUtils.buildResponse(Response.Status.OK, gson.toJson(jsonObj));
	}

	@GET
	@Path("download")
	@Produces("application/zip")
	public Response downloadFnca(@HeaderParam("Authorization") String Authorization, @Context HttpHeaders headers) throws NoSuchAlgorithmException, NoSuchFileException, IOException, URISyntaxException {
		List<String> arguments = new ArrayList<String>();
		arguments.add("/api/v1/agent/download");
		arguments.add("GET");

		Properties properties = new Properties();
		String caVersion = "";
		
		try (InputStream md5Properties = getClass().getClassLoader().getResourceAsStream("codeaware-embedded-md5.properties")) {
			properties.load(md5Properties);
			caVersion = properties.getProperty("version");
		}
		catch(Exception ex) {
			log.error("Failed to get the MD5 from embedded codeaware zip", ex);
		}

		// The zip name is derived from the version property, e.g. version 2.1 looks up
		// codeaware-embedded-2.1.zip on the classpath.
		URL resource = getClass().getClassLoader().getResource("codeaware-embedded-" + caVersion + ".zip");

		// File(URI) accepts only a file: URI, so the zip must sit on the file system rather than
		// inside an archive.
		File file = new File(resource.toURI());

		ResponseBuilder response = Response.ok(file);  
		// The attachment disposition has clients save the stream under the zip's own name.
		response.header("Content-Disposition", "attachment; filename=" + file.getName()); 
		return response.build();
	}

	@POST
	@Path("rulesLookup")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response rulesLookup(@HeaderParam("Authorization") String Authorization, @Context HttpHeaders headers, String jsonInput) {
		String[] md5s = null;
		try {
			// The body must be a JSON object such as {"md5": ["a", "b"]}; malformed JSON, or an
			// empty body for which Gson yields null so that get throws, is answered as 400 with
			// the exception text.
			Map<String, String[]> input = new Gson().fromJson(jsonInput, new TypeToken<Map<String, String[]>>(){}.getType());
			md5s = input.get("md5");
			if (md5s == null) {
				return Response.status(Response.Status.BAD_REQUEST).entity(errorResponseJson("No md5  element found")).build();
			}
		}
		catch(Exception ex) {
			return Response.status(Response.Status.BAD_REQUEST).entity(errorResponseJson(ex.getMessage())).build();
		}
		
		// Parsing and lookup sit in separate try blocks, so bad input is a 400 while a failing
		// lookup is logged and answered as 500.
		try {
		List<RuleResult> results = agentDataService.performRuleLookup(md5s);
			return Response.status(Response.Status.OK).entity(new Gson().toJson(results)).build();			
		}
		catch(Exception ex) {
			log.error("Exception looking up rules", ex);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(errorResponseJson(ex.getMessage())).build();
		}
	}
	
	private String errorResponseJson(String message) {
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("message", message);
		return new Gson().toJson(jsonObj);
	}

	// Replaces the service used by rulesLookup, as an alternative to the field injection.
	public void setAgentDataService(AgentDataService agentDataService) {
		this.agentDataService = agentDataService;
	}
}
