/*
 * Criteria holder for Decision queries that adds free-text search and a decision type to the
 * DBEntityFilter base; both start null and have only accessors.
 */
package bps.module.erm.helpers.filter;

import bps.core.repository.filter.DBEntityFilter;
import bps.module.erm.constants.DecisionType;
import bps.module.erm.model.master.Decision;

public class DecisionFilter extends DBEntityFilter<Decision> {
    private String search;
    private DecisionType type;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public DecisionType getType() {
        return type;
    }

    public void setType(DecisionType type) {
        this.type = type;
    }
}
