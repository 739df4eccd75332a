/*
 * Answers permission checks by asking the user DAO for a matching grant row. An analyst is a user
 * holding analyst_workbench on that project.
 */
package com.solridex.security.service;

import com.solridex.datamodel.dao.UserDAO;

public class PermissionService {

    private UserDAO userDAO;

    public boolean isAuthorized(int userId, String permission, int projectId) {
        return userDAO.hasPermission(userId, permission, projectId);
    }

    public boolean isAnalyst(int userId, int projectId) {
        return isAuthorized(userId, "analyst_workbench", projectId);
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }
}
