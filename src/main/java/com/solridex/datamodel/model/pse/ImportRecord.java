/*
 * Enums for an import record's kind and its run state.
 */
package com.solridex.datamodel.model.pse;

public interface ImportRecord {

    enum Type {
        INVENTORY_IMPORT, AUDIT_IMPORT
    }

    enum Status {
        RUNNING, COMPLETED, FAILED
    }
}
