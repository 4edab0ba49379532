/*
 * Builds localized option lists for portal form fields and turns a submitted application form into
 * a saved JobApplication. On saving, convertToJobApplication copies the form fields, parses the
 * education and job JSON strings into lists, and hands the questions JSON to QuestionService. The
 * result is stored through CommonRepository and then passed to the notification service, all
 * inside one transaction. The option lists are built from message keys resolved for the active
 * locale, except the locale list, which comes from the BPS component.
 */
package bps.module.erm.service.portal;

import bps.core.component.BPS;
import bps.core.repository.CommonRepository;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.erm.constants.InitiatorType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.helpers.UUIDUtil;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.ApplicantEducation;
import bps.module.erm.model.workflow.ApplicantJob;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.service.ERMNotificationService;
import bps.module.erm.service.master.QuestionService;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortalServiceImpl implements PortalService {

    @Autowired
    private CommonRepository commonRepository;

    @Autowired
    private QuestionService questionService;

    @Autowired
    private ERMNotificationService notificationService;

    @Autowired
    private BPS bps;

    private final Logger LOG = LoggerFactory.getLogger(PortalServiceImpl.class);


    @Override
    public List<IdLabel> getGenderLabels() {
        // Through createIdLabels the id and the label are both the localized text, so the id a
        // form sends back depends on the locale active when the list was built.
        String[] src = new String[]{
                MessageUtils.getMessage("erm.pages.gender.male"),
                MessageUtils.getMessage("erm.pages.gender.female")
        };

        return createIdLabels(src);
    }

    @Override
    public List<IdLabel> getLocaleLabels() {
        // Each configured locale code becomes the id, and its label is the message for the
        // upper-cased code, e.g. "en" looks up key "EN".
        return Arrays.stream(bps.getLocales())
                .map(el->new IdLabel(el, MessageUtils.getMessage(el.toUpperCase())))
                .collect(Collectors.toList());
    }

    @Override
    public List<IdLabel> getYesNoLabels() {
        String[] src = new String[]{
                MessageUtils.getMessage("erm.pages.yes"),
                MessageUtils.getMessage("erm.pages.no")
        };

        return createIdLabels(src);
    }

    @Override
    public List<IdLabel> getTitleLabels() {
        String[] src = new String[]{
                MessageUtils.getMessage("erm.pages.title.mr"),
                MessageUtils.getMessage("erm.pages.title.mrs"),
        };

        return createIdLabels(src);
    }

    @Override
    @Transactional
    public JobApplication saveJobApplication(JobApplicationForm src, boolean portal) {
        JobApplication application = convertToJobApplication(src);
        application.setInitiator(portal ? InitiatorType.APPLICANT : InitiatorType.MANAGER);
        // Saving comes before the notification, so the notification sees the stored application;
        // an unchecked exception from it rolls the save back.
        this.commonRepository.save(application);
        notificationService.sendNewApplicationNotification(application, portal);
        return application;

    }

    private JobApplication convertToJobApplication(JobApplicationForm src) {
        JobApplication target = new JobApplication();
        // Every conversion gets a new short UUID and starts in status NEW, whatever the form
        // holds.
        target.setUuid(UUIDUtil.shortUUID());
        target.setPosition(src.getPosition());
        target.setCv(src.getCv());
        target.setJobCredentials(src.getJobCredentials());
        target.setCertificates(src.getCertificates());
        target.setApplicantInfo(src.getApplicantInfo());
        target.setEducation(convertToEducationRecordsList(src.getEducation()));
        target.setMotivation(src.getMotivation());
        target.setJobs(convertToJobsList(src.getJob()));
        // The two timestamps come from separate Date objects, so they can differ by a millisecond.
        target.setCreatedAt(new Date());
        target.setUpdatedAt(new Date());
        target.setCreator(src.getCreator());
        target.setStatus(JobApplicationStatus.NEW);
        target.setQuestions(questionService.createQuestionsFromJson(src.getQuestionsJson()));
        return target;
    }

    private List<ApplicantJob> convertToJobsList(String jobsJson) {
        ObjectMapper mapper = new ObjectMapper();
        try{
            // The JSON is an object of records, and its keys are dropped: {"a":{...},"b":{...}}
            // becomes a list of two ApplicantJob values.
            Map<String, ApplicantJob> records = mapper.readValue(jobsJson, new TypeReference<Map<String, ApplicantJob>>(){});
            return new ArrayList<>(records.values());
        }catch (Exception ex){
            LOG.error("ERecruiting: Error while converting the json string: "+ jobsJson +" to the ApplicantJob Model.", ex);
            return null;
        }
    }

    private List<ApplicantEducation> convertToEducationRecordsList(String educationJson) {
        ObjectMapper mapper = new ObjectMapper();
        try{
            Map<String, ApplicantEducation> records = mapper.readValue(educationJson, new TypeReference<Map<String, ApplicantEducation>>(){});
            return new ArrayList<>(records.values());
        }catch (Exception ex){
            LOG.error("ERecruiting: Error while converting the json string: "+ educationJson +" to the ApplicantEducation Model.", ex);
            return null;
        }
    }

    private List<IdLabel> createIdLabels(String[] labelNames){
        List<IdLabel> labels = new ArrayList<>();
        // The text serves as both id and label, in the order of the input array.
        Arrays.asList(labelNames).forEach(labelName-> labels.add(new IdLabel(labelName, labelName)));
        return labels;
    }
}
