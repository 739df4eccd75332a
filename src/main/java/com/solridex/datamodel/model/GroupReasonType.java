package com.solridex.datamodel.model;

/**
 * Why an import touched an inventory item.
 */
public enum GroupReasonType {
    CREATED, UPDATED
}
