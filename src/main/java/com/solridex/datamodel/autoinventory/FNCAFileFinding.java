package com.solridex.datamodel.autoinventory;

/**
 * One finding of the code-aware agent: the file at path holds this component version.
 */
public class FNCAFileFinding {

    private String path;
    private String componentName;
    private String versionName;

    public String getPath() {
        return path;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getVersionName() {
        return versionName;
    }
}
