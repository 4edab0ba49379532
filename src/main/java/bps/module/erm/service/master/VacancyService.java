/*
 * Declares vacancy operations: filling tables of all or available vacancies from a filter,
 * loading, copying, saving and deleting a vacancy, and producing a vacancy as PDF bytes. It also
 * supplies IdLabel option lists, line managers for a position and name, and departments.
 */
package bps.module.erm.service.master;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.module.admin.model.User;
import bps.module.erm.helpers.filter.VacancyFilter;
import bps.module.erm.model.master.Vacancy;
import bps.module.org.model.Position;

import java.util.List;

public interface VacancyService {

    void setVacanciesTable(VacancyFilter filter, Table<Vacancy> table);

    /**
     * Deletion and PDF generation are the only operations declared to throw BPException.
     */
    void delete(long id) throws BPException;

    Vacancy getVacancy(Long id);

    Vacancy copy(Vacancy vacancy);

    void saveVacancy(Vacancy vacancy);

    void getAvailableVacanciesTable(VacancyFilter vacancyFilter,Table<Vacancy> table);

    List<IdLabel> getVacancyTypes();

    List<IdLabel> getVacancyStatuses();

    List<IdLabel> getReceivers();

    List<IdLabel> getVacancyContacts();

    List<IdLabel> getVacanciesLabels();

    List<IdLabel> getPublicationStatuses();

    List<IdLabel> getSortItems();

    List<User> getLineManagers(Position position, String name);

    List<Position> getDepartments();

    byte[] pdf(Long id) throws BPException;
}
