/*
 * Looks up rule matches for file MD5 hashes and returns them in the wire format. Each rule that
 * RulesDAO finds for a hash becomes one RuleResult. The component name and license names are
 * resolved through ReferenceDataDAO. Both DAOs must be injected through the setters before any
 * lookup.
 */
package com.solridex.importer.service;

import com.solridex.datamodel.dao.ReferenceDataDAO;
import com.solridex.datamodel.dao.RulesDAO;
import com.solridex.datamodel.model.AWFileRule;
import com.solridex.datamodel.model.ComponentImpl;
import com.solridex.datamodel.model.License;
import com.solridex.importer.model.RuleResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgentDataService {

    private RulesDAO rulesDAO;
    private ReferenceDataDAO referenceDataDAO;

    /**
     * Results follow the input order of hashes, then rule order within each hash. A hash with no
     * rules adds nothing, so the list can be shorter or longer than md5s. A null array throws
     * NullPointerException when the capacity is computed.
     */
    public List<RuleResult> performRuleLookup(String[] md5s) {
        List<RuleResult> results = new ArrayList<>(md5s.length);

        // look up each file
        for (String md5 : md5s) {
            List<AWFileRule> ruleMatches = rulesDAO.lookupAWFileRules(md5);
            if (!ruleMatches.isEmpty()) {
                // transform the results to the wire format
                for (AWFileRule rule : ruleMatches) {
                    RuleResult output = new RuleResult();
                    output.setMd5(md5);
                    output.setConfidence(rule.getConfidenceString());
                    output.setRuleId(rule.getId());
                    // A rule with a component id takes the current name from reference data. A
                    // rule without one uses the name stored on the rule itself.
                    if (rule.getComponentId() != null) {
                        ComponentImpl component = referenceDataDAO.getComponent(rule.getComponentId());
                        if (component == null) {
                            // skip rules whose component no longer exists
                            continue;
                        }
                        output.setComponentName(component.getName());
                    } else {
                        output.setComponentName(rule.getComponentName());
                    }
                    output.setVersionName(rule.getVersionName());
                    // add licenses, if any:
                    List<Long> licenseIds = rule.getLicenseIds();
                    // When the rule has no license list, licenses are never set on the result. An
                    // empty list instead yields an empty array.
                    if (licenseIds != null) {
                        // The array is sized for every id and trimmed afterwards. With ids [1, 2,
                        // 3] and license 2 missing, index ends at 2 and copyOf keeps the two names
                        // found.
                        String[] licenses = new String[licenseIds.size()];
                        int index = 0;
                        for (Long licenseId : licenseIds) {
                            License license = referenceDataDAO.getLicense(licenseId);
                            if (license == null) {
                                // skip licenses that no longer exist
                                continue;
                            }
                            licenses[index++] = license.getSpdxIdentifierOrName();
                        }
                        output.setLicenses(Arrays.copyOf(licenses, index));
                    }
                    results.add(output);
                }
            }
        }
        return results;
    }

    public void setRulesDAO(RulesDAO rulesDAO) {
        this.rulesDAO = rulesDAO;
    }

    public void setReferenceDataDAO(ReferenceDataDAO referenceDataDAO) {
        this.referenceDataDAO = referenceDataDAO;
    }

}
