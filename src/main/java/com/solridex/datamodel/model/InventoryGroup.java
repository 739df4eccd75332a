/*
 * Holds the enums shared by inventory items: how an item was created, with its stored text, and
 * its draft or published status.
 */
package com.solridex.datamodel.model;

public interface InventoryGroup {

    /** How an inventory item came to be. */
    enum AutoInventoryType {
        /**
         * Items store this display name, not the constant name.
         */
        AUDIT_IMPORT("Audit Import"), CODE_AWARE("Code Aware");

        private final String displayName;

        AutoInventoryType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    enum Status {
        DRAFT, PUBLISHED
    }
}
