/*
 * Declares the recruiting workflow operations: looking up process steps by id or uuid, advancing
 * or ending an application, saving and confirming steps, checking files and downloading a
 * process's documents into a caller-supplied stream.
 */
package bps.module.erm.service.workflow;

import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.RecruitingProcess;

import java.io.OutputStream;

public interface RecruitingProcessService {

    RecruitingProcess get(Long id);

    /**
     * Counterpart of get(Long) that looks the process up by its uuid instead of its numeric id.
     */
    RecruitingProcess get(String uuid);

    /**
     * jobOffer starts a job offer step, reject ends the application; with neither the next step
     * of the workflow starts.
     */
    RecruitingProcess saveJobApplicationStatus(JobApplicationForm jobApplicationForm, User user, boolean jobOffer, boolean reject) throws BPException;

    String getRecruitingProcessStatus(RecruitingProcess recruitingProcess, User currentUser) throws BPException;

    void saveRecruitingProcess(RecruitingProcess process, User user);

    boolean confirmRecruitingProcess(RecruitingProcess process, User user);

    void confirmAppointment(RecruitingProcess process, User user);

    boolean checkProcessFile(Long id, String fileId, boolean application);
    
    /**
     * Writes the documents of the process with this id into the given stream.
     */
    void downloadDocuments(Long id, OutputStream outputStream) throws BPException;

}
