package bps.module.erm.service.workflow;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.module.admin.model.User;
import bps.module.erm.helpers.filter.JobApplicationFilter;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;

import java.io.OutputStream;
import java.util.List;

public interface JobApplicationService {

    List<IdLabel> getOpenPositionLabels();

    List<JobApplication> getOpenJobApplicationsByPosition(Vacancy vacancy);

    List<IdLabel> getStatusLabels();

    List<JobApplication> getNewJobApplications();

    JobApplication get(Long id);

    byte[] pdfReport(Long id) throws BPException;

    void saveInfo(ApplicantInfo info);

    /**
     * Fills the given table with applications matching the filter for the current user; archive
     * selects the archived applications instead of the open ones.
     */
    void setJobApplicationTable(JobApplicationFilter filter, Table<JobApplication> table, User currentUser, boolean archive);

    void deleteJobApplication(Long id);

    JobApplicationForm getJobApplicationForm(Long id);

    /**
     * Looks an application up by the short UUID set when it was saved, rather than by database id.
     */
    JobApplicationForm getJobApplicationForm(String uuid);

    /**
     * Tells whether the application with this id has an attachment whose guid is fileId.
     */
    boolean checkApplicationFile(Long id, String fileId);

    void downloadAttachments(Long id, OutputStream out) throws BPException;
}
