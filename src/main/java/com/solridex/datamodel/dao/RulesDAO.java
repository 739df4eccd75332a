/*
 * Finds every file rule whose MD5 equals the given one, in no set order.
 */
package com.solridex.datamodel.dao;

import com.solridex.datamodel.model.AWFileRule;

import java.util.List;

public class RulesDAO extends BaseDAO {

    public List<AWFileRule> lookupAWFileRules(String md5) {
        return find("from AWFileRule where md5 = ?0", md5);
    }
}
