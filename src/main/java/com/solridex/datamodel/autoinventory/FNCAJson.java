package com.solridex.datamodel.autoinventory;

import com.google.common.collect.SetMultimap;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.function.Predicate;

/**
 * Reads the FNCA JSON format: an array with one object per finding.
 */
public class FNCAJson {

    /**
     * Puts each finding that the filter accepts (all of them when it is null) into the map under
     * its path, and returns how many were put. Malformed JSON is an IOException.
     */
    public static int processFNCAJson(SetMultimap<String, FNCAFileFinding> findings,
                                      Predicate<FNCAFileFinding> filter, String json) throws IOException {
        FNCAFileFinding[] read;
        try {
            read = new Gson().fromJson(json, FNCAFileFinding[].class);
        } catch (JsonParseException e) {
            throw new IOException("Invalid FNCA JSON: " + e.getMessage(), e);
        }
        int count = 0;
        for (FNCAFileFinding finding : read) {
            if (filter == null || filter.test(finding)) {
                findings.put(finding.getPath(), finding);
                count++;
            }
        }
        return count;
    }
}
