/*
 * Looks up projects by name, giving the first match or null, or by id, giving null when absent.
 */
package com.solridex.datamodel.dao;

import com.solridex.datamodel.model.Project;

public class ProjectDAO extends BaseDAO {

    public Project getByName(String name) {
        return first("from Project where name = ?0", name);
    }

    public Project getById(int projectId) {
        return get(Project.class, projectId);
    }
}
