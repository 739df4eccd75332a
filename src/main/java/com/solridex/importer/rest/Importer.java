/*
 * Receives project imports over REST and delegates them to ImporterService. importInventory passes
 * a project name and the raw text body straight through. importProjectData first parses three
 * optional boolean query flags and confirms the project exists. It then unzips the octet-stream
 * body into a string with unzipStream and hands that to importAuditData. Each handler keeps a
 * status and message that start as 200 and ok and are overwritten on failure. An
 * IllegalArgumentException from the service call becomes 400, an exception not caught more
 * specifically becomes 500, and the message is the response body.
 */
package com.solridex.importer.rest;

import com.google.common.io.ByteStreams;
import com.solridex.appcore.rest.RestUtils;
import com.solridex.datamodel.model.Project;
import com.solridex.importer.service.ImporterService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;

@Path("/importer")
@Produces({MediaType.APPLICATION_JSON})
@Api(value = "Project Importer", tags = "Project Importer API")
public class Importer {

	/** Largest unzipped project data read into memory; a larger entry is refused as bad input. */
	private static final int MAX_UNZIPPED_BYTES = 64 * 1024 * 1024;

	// Shared by both endpoints; every import and the project lookup go through it.
	@Autowired
	ImporterService importerService;
	
    @POST
    @Path("importInventory")
    @Consumes({MediaType.TEXT_PLAIN})
    public Response importInventory(@ApiParam(name = "projectName", required = true, value = "Project Name", type = "String")
    					     		@QueryParam("projectName") String projectName,
    							    String json) {
    	
    	// Stays ok with 200 unless the service throws; IllegalArgumentException is treated as bad
    	// input and anything else as a server error, with the exception text as the body either
    	// way.
    	String message = "ok";
    	Status status = Status.OK;
    	
    	try {
    		importerService.importInventory(projectName, json);
    	}
    	catch(IllegalArgumentException iae) {
    		status = Status.BAD_REQUEST;
    		message = iae.getMessage();
    	}
    	catch(Exception ex) {
    		status = Status.INTERNAL_SERVER_ERROR;
    		message = ex.getMessage();
    	}
    	
    	return RestUtils.buildResponse(status, message);
    }
    
    @POST
    @Path("importProjectData")
    @Consumes({MediaType.APPLICATION_OCTET_STREAM})
    @ApiOperation(value = "Import Project Data", httpMethod = "POST", notes = "Imports project data for a given projectId. Only Project Owner and Analyst can Import Project Data into a private project.\n" + 
    		"Try it out is not available for this API. This API can be tested using conventional REST API clients such as postman or cURL\n"+
    		"When calling this API from a REST client, you need to run curl as follows\n"
    		+ "curl -X POST \"http://HOST:PORT/codeinsight/api/importer/importProjectData?projectId=PROJECT_ID&checkInventory=false&checkReviewed=false\" -H \"accept: application/json\" -H \"Authorization: Bearer JWT_TOKEN\" "
    		+ "-H \"content-type: application/octet-stream\" --data-binary \"@path/filename.zip\"" , response = String.class)
    @ApiResponses(value = {@ApiResponse(code = 200, message = "OK", response = String.class)})
    public Response importProjectData(@ApiParam(name = "projectId", type = "int", required = true, example = "E.g. 1", value = "ID of the Project") 
    								  @QueryParam("projectId") Integer projectId, 
						              @ApiParam(name = "checkInventory", required = false, value = "Check file MD5 for inventory. If enabled, only files with "
						              		+ "matching MD5 in the import data file and the scanned file will be associated to inventory.", type = "String", example = "E.g. true | default: false")
		    						  @QueryParam("checkInventory") String checkInventory, 
		    						  @ApiParam(name = "checkReviewed", required = false, value = "Check file MD5 for review.  If enabled, only files with matching MD5 in the import data" 
		    						  		+ " file and the scanned file will be marked as reviewed.", type = "String", example = "E.g. true |  default: true") 
		    						  @QueryParam("checkReviewed") String checkReviewed,
		    						  @ApiParam(name = "createEmptyInventory", required = false, value = "Create inventory even no matching file is found.", type = "String", example = "E.g. false |  default: false") 
		    						  @QueryParam("createEmptyInventory") String createEmptyInventory,
		    						  @ApiParam(name = "project data", required = true, value = "Project data to import", type = "binary", readOnly = true) 
		    						  @DefaultValue("") @RequestBody InputStream zippedJson, 
		    						  @ApiParam(name = "Authorization", type = "String", required = true, example = "E.g. Bearer JWT_TOKEN", value = "Bearer JWT Token") 
		    						  @HeaderParam("Authorization") String Authorization,
				 					  @Context HttpHeaders headers) {
				
    	String message = "ok";
    	Status status = Status.OK;

    	// Each flag is optional: null keeps its default, and otherwise the trimmed value must
    	// equal true or false ignoring case. For example, " TRUE " gives true, while yes returns
    	// 400 at once, before the project is looked up or the body read.
    	boolean checkInventoryBoolean = false;
        if (checkInventory != null) {
        	if ( checkInventory.trim().compareToIgnoreCase("true") == 0 ) {
        		checkInventoryBoolean = true;
        	}
        	else if  ( checkInventory.trim().compareToIgnoreCase("false") == 0 ) {
        		checkInventoryBoolean = false;
        	}
        	else {
        		status = Status.BAD_REQUEST;
        		message = "Value for query parameter should be a Boolean";
        		return RestUtils.buildResponse(status, message);
        	}
        }
	   
        // Unlike the other two flags, review checking defaults to on when the parameter is absent.
        boolean checkReviewedBoolean = true;
        if (checkReviewed != null) {
        	if ( checkReviewed.trim().compareToIgnoreCase("true") == 0 ) {
        		checkReviewedBoolean = true;
        	}
        	else if  ( checkReviewed.trim().compareToIgnoreCase("false") == 0 ) {
        		checkReviewedBoolean = false;
        	}
        	else {
        		status = Status.BAD_REQUEST;
        		message = "Value for query parameter should be a Boolean";
        		return RestUtils.buildResponse(status, message);
        	}
        }
        
        boolean createEmptyInventoryBoolean = false;
        if ( createEmptyInventory != null ) {
        	if ( createEmptyInventory.trim().compareToIgnoreCase("true") == 0 ) {
        		createEmptyInventoryBoolean = true;
        	}
        	else if ( createEmptyInventory.trim().compareToIgnoreCase("false") == 0 ) {
        		createEmptyInventoryBoolean = false;
        	}
        	else {
        		status = Status.BAD_REQUEST;
        		message = "Value for query parameter should be a Boolean";
        		return RestUtils.buildResponse(status, message);
        	}
        }
        
    	/* If the Project Id is invalid , show error  message*/
    	Project project = importerService.getProject(projectId);

    	// A missing project ends the request before the body stream is read.
    	if(project == null){
		return RestUtils.buildResponse(Status.BAD_REQUEST,  "No project with id " + projectId);
    	}
    	
    	try{
    		project = importerService.getProject(projectId);
    	}
    	catch(Exception ex){
        	status = Status.BAD_REQUEST;
            message = "The project id entered was not found ";
    		
            return RestUtils.buildResponse(status, message);

    	}
		
    	/* If the zipfile is empty, show error message */
    	String unzipped = null;
    	
    	try{
    		// unzipStream closes the body stream and returns an empty string when the zip has no
    		// entry, which lands in the empty-data 400 below; an empty first entry gives the same
    		// result.
    		unzipped = unzipStream(zippedJson);
    		if(unzipped.length()==0){
    			status = Status.BAD_REQUEST;
	            message = "Cannot import into project " + projectId + " because input data is empty."; 
    		}
    		else {
    			// Reached only after all three flags parsed and the project was found, so the
    			// service gets a non-empty string for an existing project id.
    			importerService.importAuditData(projectId, checkInventoryBoolean, checkReviewedBoolean, createEmptyInventoryBoolean, unzipped);
    		}
    	}
    	catch(IllegalArgumentException iae) {
    		// This includes the size limit in unzipStream, so an oversized entry is a 400 carrying
    		// its message rather than a 500.
    		status = Status.BAD_REQUEST;
    		message = iae.getMessage();
    	}
    	catch(IllegalStateException ise) {
    		// An IllegalStateException from the service is also treated as bad input, not as a
    		// server error.
    		status = Status.BAD_REQUEST;
    		message = ise.getMessage();
    	}
    	catch (Exception ex) {
            status = Status.INTERNAL_SERVER_ERROR;
            message = ex.getMessage();
        }
    	
    	return RestUtils.buildResponse(status, message);
    }

    // Decompresses only the first zip entry and returns it as UTF-8 text; further entries are
    // never read, and a zip with no entries gives an empty string. The read is capped at
    // MAX_UNZIPPED_BYTES plus one, so an over-limit entry is detected without buffering it whole.
    // An entry of exactly 67,108,864 bytes passes, while one of 67,108,865 fills the cap and
    // throws IllegalArgumentException.
    public static String unzipStream(InputStream input) throws IOException {
        StringBuilder unzipped = new StringBuilder(8192);
        try (ZipInputStream stream = new ZipInputStream(input)) {
            ZipEntry entry;
            if ((entry = stream.getNextEntry()) != null) {
                // Reads from the ZipInputStream yield the current entry's decompressed bytes and
                // stop at its end, so the limit bounds memory by uncompressed size rather than by
                // the size of the upload.
                byte[] ba = ByteStreams.toByteArray(ByteStreams.limit(stream, MAX_UNZIPPED_BYTES + 1L));
                if (ba.length > MAX_UNZIPPED_BYTES) {
                    throw new IllegalArgumentException("Input data is larger than " + MAX_UNZIPPED_BYTES + " bytes.");
                }
                // This String constructor replaces byte sequences that aren't valid UTF-8 rather
                // than rejecting them.
                unzipped.append(new String(ba, StandardCharsets.UTF_8));
            }
        } finally {
            input.close();
        }
        return unzipped.toString();
    }
    
}
