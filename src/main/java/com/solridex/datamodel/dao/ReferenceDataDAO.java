/*
 * Reads reference data: components and licenses by id, null when absent, and whether any update
 * run succeeded.
 */
package com.solridex.datamodel.dao;

import com.solridex.datamodel.model.ComponentImpl;
import com.solridex.datamodel.model.License;

public class ReferenceDataDAO extends BaseDAO {

    public ComponentImpl getComponent(Long componentId) {
        return get(ComponentImpl.class, componentId);
    }

    public License getLicense(Long licenseId) {
        return get(License.class, licenseId);
    }

    public boolean hasUpdateRunSuccessfully() {
        // Loads every successful run only to test that one exists.
        return !find("from UpdateRun where successful = true").isEmpty();
    }
}
