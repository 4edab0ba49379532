/*
 * Declares the portal operations: localized option lists for form fields, and saving a submitted
 * job application form, flagged by whether it came from the portal.
 */
package bps.module.erm.service.portal;

import bps.core.util.IdLabel;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.JobApplication;

import java.util.List;

public interface PortalService {

    List<IdLabel> getGenderLabels();

    List<IdLabel> getLocaleLabels();

    List<IdLabel> getYesNoLabels();

    List<IdLabel> getTitleLabels();

    JobApplication saveJobApplication(JobApplicationForm src, boolean portal);
}
