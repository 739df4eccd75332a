package com.solridex.datamodel.dao;

import com.solridex.datamodel.model.User;

public class UserDAO extends BaseDAO {

    /** Stand-in for sign-in, which is not part of this program: the login of the current user. */
    private String currentUserLogin;

    public User getCurrentUser() {
        return first("from User where login = ?0", currentUserLogin);
    }

    public boolean hasPermission(int userId, String permission, int projectId) {
        return first("from ProjectPermission where userId = ?0 and permission = ?1 and projectId = ?2",
                userId, permission, projectId) != null;
    }

    public void setCurrentUserLogin(String currentUserLogin) {
        this.currentUserLogin = currentUserLogin;
    }
}
