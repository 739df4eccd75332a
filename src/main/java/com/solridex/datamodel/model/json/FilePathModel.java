/*
 * An imported file: the path to match, and the MD5 compared when asked.
 */
package com.solridex.datamodel.model.json;

public class FilePathModel {

    private String filePath;
    private String md5;

    public String getFilePath() {
        return filePath;
    }

    public String getMd5() {
        return md5;
    }
}
