package bps.module.erm.helpers.filter;

import bps.core.repository.filter.DBEntityFilter;
import bps.module.erm.model.master.Contract;

/**
 * Search criteria for Contract entities: free text matched against name and description.
 */
public class ContractFilter extends DBEntityFilter<Contract> {
    /**
     * Free text as entered. Null or empty handling is up to the code that applies the filter.
     */
    private String search;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
