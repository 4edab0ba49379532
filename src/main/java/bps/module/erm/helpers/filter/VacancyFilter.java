/*
 * Criteria holder for vacancy queries on top of DBEntityFilter: search text, publication status,
 * vacancy status, vacancy types, department, a sort field and a validity date range. Unlike the
 * other filters it carries defaults, so a newly built filter is already narrowed to one status and
 * sorted.
 */
package bps.module.erm.helpers.filter;

import bps.core.repository.filter.DBEntityFilter;
import bps.module.erm.constants.PublicationStatus;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.constants.VacancyType;
import bps.module.erm.model.master.Vacancy;
import bps.module.org.model.Position;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Filter for vacancies
 */
public class VacancyFilter extends DBEntityFilter<Vacancy> {

    private String search;
    private PublicationStatus publication;
    /**
     * Defaults to ACTIVE, so a new filter selects active vacancies unless a caller sets another
     * status or null.
     */
    private VacancyStatus status = VacancyStatus.ACTIVE;
    /**
     * Starts as an empty mutable list, so callers can add types without a null check; setTypes can
     * still replace it with null.
     */
    private List<VacancyType> types = new ArrayList<>();
    private Position department;
    /**
     * The default sort key is the createdDate property name.
     */
    private String sortBy = "createdDate";
    private Date validFrom;
    private Date validTo;

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public PublicationStatus getPublication() {
        return publication;
    }

    public void setPublication(PublicationStatus publication) {
        this.publication = publication;
    }

    public VacancyStatus getStatus() {
        return status;
    }

    public void setStatus(VacancyStatus status) {
        this.status = status;
    }

    public List<VacancyType> getTypes() {
        return types;
    }

    public void setTypes(List<VacancyType> types) {
        this.types = types;
    }

    public Position getDepartment() {
        return department;
    }

    public void setDepartment(Position department) {
        this.department = department;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }
}
