/*
 * Exercises the public portal pages over HTTP without login. Because the test instance is per
 * class, the non-static `data` runs once before any test with the injected beans and port. It
 * writes the settings, five text modules, a select question and one active vacancy, and every test
 * reads them. Pages are fetched by `get` with English as the accepted language. Applications are
 * posted as multipart by `post`, which returns the JSON answer as a map. CapturedOutput holds the
 * console, where mail and notification lines are checked. Records are never removed, so tests rely
 * on unique e-mails, uuids and searches.
 */
package bps.module.erm.controller.portal;

import static org.assertj.core.api.Assertions.assertThat;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.User;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.constants.QuestionType;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.constants.Receiver;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.constants.VacancyType;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.TextModule;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingDocument;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.master.QuestionService;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.TextModuleService;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The public portal pages, requested without login from the running server.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@ExtendWith(OutputCaptureExtension.class)
class PortalPagesTest {

	/**
	 * Relative paths; TestRestTemplate resolves them against the running server.
	 */
	private static final String P = "/erm/portal/public/";

	@Autowired
	private TestRestTemplate http;
	@Autowired
	private CommonRepository repository;
	@Autowired
	private QuestionService questionService;
	@Autowired
	private SettingsService settingsService;
	@Autowired
	private TextModuleService textModuleService;
	@LocalServerPort
	private int port;

	/**
	 * The shared active vacancy, titled "Portal tester", set once in `data` and read by several
	 * tests.
	 */
	private Vacancy vacancy;
	/**
	 * The question reloaded after saving, so its answers carry ids.
	 */
	private Question question;

	@BeforeAll
	void data() {
		Settings settings = settingsService.getModuleSettings();
		settings.setERecruitingCompanyName("Sample Corp");
		// The homepage points at this server's own random port.
		settings.setERecruitingHomepage("http://localhost:" + port + "/erm");
		// Needs at least one stored NotificationTemplate, or get(0) throws.
		settings.setERecruitingNotificationTemplate(repository.all(NotificationTemplate.class).get(0));
		settings.setLocales(List.of("EN", "DE"));
		settingsService.saveModuleSettings(settings);
		// Each text module is stored with the same text for both gender variants by `text`.
		text(TextModuleTitle.CONFIRMATION, CommunicationType.PORTAL, Reason.POSITIVE, "Thank you, ${firstname}.");
		text(TextModuleTitle.SUBMISSION_APPLICATION, CommunicationType.EMAIL, Reason.POSITIVE, "Follow your application: ${link}");
		text(TextModuleTitle.DECLARATION_OF_CONSENT, CommunicationType.PORTAL, Reason.POSITIVE, "We keep your data.");
		text(TextModuleTitle.SUBMISSION_APPOINTMENT, CommunicationType.WEB_LINK, Reason.POSITIVE, "Please choose a date.");
		text(TextModuleTitle.JOB_OFFER, CommunicationType.WEB_LINK, Reason.POSITIVE, "We offer you the job.");

		question = new Question();
		question.setCode("drive-" + UUID.randomUUID());
		question.setTexts(Map.of("EN", "Do you drive?"));
		question.setType(QuestionType.SELECT);
		question.setAnswersJSON(new ArrayList<>(List.of("{}", "{\"translations\":{\"EN\":\"Yes, I do\"}}", "{\"translations\":{\"EN\":\"No\"}}")));
		questionService.saveQuestion(question);
		// Reloaded so that its answer ids are available when the application names its chosen
		// answer.
		question = questionService.getQuestion(question.getId());

		// `vacancy` saves it once; the question and arrival map are added and it is saved again.
		vacancy = vacancy("Portal tester", VacancyStatus.ACTIVE, null);
		vacancy.setQuestions(new ArrayList<>(List.of(question)));
		// The map's content "MAP" is what the download check later expects.
		vacancy.setArrivalMap(file("map.png", "MAP"));
		repository.save(vacancy);
	}

	@Test
	void listShowsPublishedVacanciesOnly() {
		vacancy("Closed tester", VacancyStatus.CLOSED, null);
		// validTo is three days ago: 3 × 86,400,000 ms = 259,200,000 ms before now.
		vacancy("Expired tester", VacancyStatus.ACTIVE, new Date(System.currentTimeMillis() - 3 * 86400000L));
		// "tester" matches all three titles, so only the status and date filters can drop two of
		// them.
		String page = get(P + "positions?__lang=en&search=tester");
		assertThat(page).contains("Portal tester", "Open positions").doesNotContain("Closed tester", "Expired tester");
	}

	@Test
	@SuppressWarnings("unchecked")
	void emptyApplicationGetsAnErrorForEachRequiredField() {
		// The application count before the post, compared afterwards to show nothing was stored.
		long before = repository.all(JobApplication.class).size();
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// All twelve fields are sent empty and agreement is left out, so thirteen errors are
		// expected, agreement included.
		for (String field : List.of("title", "gender", "locale", "firstName", "lastName", "birthday", "street", "zipCode",
				"place", "land", "phone", "email")) {
			form.add("applicantInfo." + field, "");
		}
		form.add("position", vacancy.getId().toString());
		// Education and job are sent as empty JSON objects.
		form.add("education", "{}");
		form.add("job", "{}");
		Map<String, Object> json = post(form);
		assertThat((List<Map<String, String>>) json.get("errors")).extracting(e -> e.get("field")).containsExactlyInAnyOrder(
				"applicantInfo.title", "applicantInfo.gender", "applicantInfo.locale", "applicantInfo.firstName",
				"applicantInfo.lastName", "applicantInfo.birthday", "applicantInfo.street", "applicantInfo.zipCode",
				"applicantInfo.place", "applicantInfo.land", "applicantInfo.phone", "applicantInfo.email",
				"applicantInfo.agreement");
		assertThat(repository.all(JobApplication.class)).hasSize((int) before);
	}

	@Test
	void completeApplicationIsStoredAndMailsTheProcessLink(CapturedOutput output) {
		// The position page must show the question and its answer, the applicant fields, the print
		// link and the appointment map download.
		String page = get(P + "position/" + vacancy.getId() + "?__lang=en");
		assertThat(page).contains("Portal tester", "Do you drive?", "Yes, I do", "name=\"applicantInfo.firstName\"",
				P + "print/" + vacancy.getId(), P + "submission_appointment/" + vacancy.getId() + "/download");
		// A random e-mail lets the stored application be found unambiguously.
		String email = UUID.randomUUID() + "@example.org";
		MultiValueMap<String, Object> form = applicant(email);
		// Overriding getFilename gives the part a filename, so RestTemplate sends it as an
		// uploaded file named cv.txt.
		form.add("cv", new ByteArrayResource("my cv".getBytes()) {
			@Override
			public String getFilename() {
				return "cv.txt";
			}
		});
		// Education is a JSON object keyed by row index, here a single row "0".
		form.add("education", "{\"0\":{\"school\":\"TU Berlin\",\"degree\":\"MSc\",\"subject\":\"CS\",\"from\":\"2010-10-01\",\"to\":\"2015-09-30\"}}");
		form.add("job", "{}");
		Long yes = question.getAnswers().get(0).getId();
		// Names the question by id, the chosen answer ids and an empty free text.
		form.add("questionsJson[0]", "{\"id\":" + question.getId() + ",\"answers\":[" + yes + "],\"text\":\"\"}");
		// The redirect path carries no leading slash and ends with style=ERP.
		assertThat(post(form)).containsEntry("redirect", "erm/portal/public/end_screen/" + vacancy.getId() + "?style=ERP");

		JobApplication app = repository.find(JobApplication.class,
				new Filter().where(Condition.equal("applicantInfo.email", email)), "cv", "education", "questions", "questions.answers");
		assertThat(app.getStatus()).isEqualTo(JobApplicationStatus.NEW);
		assertThat(app.getUuid()).isNotBlank();
		assertThat(app.getCv()).extracting(BPSFile::getName).containsExactly("cv.txt");
		assertThat(app.getEducation()).extracting(e -> e.getSchool()).containsExactly("TU Berlin");
		assertThat(app.getQuestions()).hasSize(1);
		assertThat(app.getQuestions().get(0).getAnswers()).extracting(a -> a.getTranslations().get("EN")).containsExactly("Yes, I do");
		// The console must show the mail line for this e-mail and the process link with the
		// application's uuid.
		assertThat(output.getOut()).contains("E-mail to " + email, "/erm/portal/public/process/" + app.getUuid());
		assertThat(get(P + "process/" + app.getUuid())).contains("Portal tester", "New");
	}

	@Test
	void applicationToAVacancyWithoutItsReceiverIsStoredAndMailed(CapturedOutput output) {
		Vacancy unmanaged = vacancy("Unmanaged tester", VacancyStatus.ACTIVE, null);
		// `vacancy` stored HR_MANAGER as receiver; switching to LINE_MANAGER requires another
		// save.
		unmanaged.setReceiver(Receiver.LINE_MANAGER);
		repository.save(unmanaged);
		String email = UUID.randomUUID() + "@example.org";
		MultiValueMap<String, Object> form = applicant(email);
		// `set` replaces the shared vacancy id that `applicant` put in.
		form.set("position", unmanaged.getId().toString());
		form.add("education", "{}");
		form.add("job", "{}");
		assertThat(post(form)).containsEntry("redirect", "erm/portal/public/end_screen/" + unmanaged.getId() + "?style=ERP");
		assertThat(output.getOut()).contains("E-mail to " + email);
	}

	@Test
	void endScreenShowsTheConfirmationText() {
		// The expected text comes from the service with the same title, type and locale the end
		// screen uses.
		String text = textModuleService.getText(new TextForm(TextModuleTitle.CONFIRMATION, CommunicationType.PORTAL, "EN"));
		assertThat(text).isNotBlank();
		assertThat(get(P + "end_screen/" + vacancy.getId())).contains("Portal tester", text, "Sample Corp");
	}

	@Test
	void unknownUuidShowsTheErrorPage() {
		for (String page : List.of("process/", "submission_appointment/", "job_offer/")) {
			// Each unknown uuid must reach the application's error page, not the default
			// "Whitelabel" page or a real process.
			assertThat(get(P + page + "no-such-uuid")).contains("The page you asked for is not available.").doesNotContain("Whitelabel", "Portal tester");
		}
	}

	@Test
	void choosingAppointment2FinishesTheStepAndNotifiesTheManager(CapturedOutput output) {
		RecruitingProcess process = process(RecruitingActivity.EVALUATION_APPLICATION, JobApplicationStatus.ANSWER_PENDING);
		// The setter name is used as declared on RecruitingProcess.
		process.setAnswerPanding(true);
		process.setAppointment1Date(new Date());
		process.setAppointment1Time("10:00");
		process.setAppointment2Date(new Date());
		process.setAppointment2Time("14:30");
		repository.save(process);
		// The page must offer the second appointment with its time.
		assertThat(get(P + "submission_appointment/" + process.getUuid())).contains("Please choose a date.", "14:30", "value=\"appointment2\"");

		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("appointment", "appointment2");
		form.add("applicantComment", "See you");
		assertThat(http.postForObject(P + "submission_appointment/" + process.getUuid(), form, String.class)).contains("Portal tester");

		// Reloaded with its jobApplication association so the status change can be read.
		RecruitingProcess saved = repository.getStateful(RecruitingProcess.class, process.getId(), "jobApplication");
		assertThat(saved.getFinished()).isTrue();
		assertThat(saved.getAnswerPanding()).isFalse();
		assertThat(saved.getAppointment()).isEqualTo("appointment2");
		assertThat(saved.getApplicantComment()).isEqualTo("See you");
		// Choosing an appointment moves the application from ANSWER_PENDING to IN_PROGRESS.
		assertThat(saved.getJobApplication().getStatus()).isEqualTo(JobApplicationStatus.IN_PROGRESS);
		// The console must show the notification for the user with login "manager".
		assertThat(output.getOut()).contains("Notification for manager", "E-mail to manager@example.com");
	}

	@Test
	void jobOfferFileOfAnotherProcessIsRefused() throws Exception {
		RecruitingProcess offer = process(RecruitingActivity.JOB_OFFER, JobApplicationStatus.IN_PROGRESS);
		offer.getDocuments().add(new RecruitingDocument("Contract", file("contract.txt", "OUR CONTRACT")));
		repository.save(offer);
		// A second job offer on another application, whose file must not be reachable through the
		// first offer's uuid.
		RecruitingProcess other = process(RecruitingActivity.JOB_OFFER, JobApplicationStatus.IN_PROGRESS);
		other.getDocuments().add(new RecruitingDocument("Other contract", file("other.txt", "NOT YOURS")));
		repository.save(other);
		// The guid of the first offer's own file.
		String own = offer.getDocuments().get(0).getFile().getGuid();

		assertThat(get(P + "job_offer/" + offer.getUuid())).contains("We offer you the job.", P + "job_offer/" + offer.getUuid() + "/file/" + own);
		// The own file downloads as its plain text.
		assertThat(get(P + "job_offer/" + offer.getUuid() + "/file/" + own)).isEqualTo("OUR CONTRACT");

		// with a session, so that the flashed refusal is shown on the job offer page the refusal redirects to
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
		// The foreign file's guid is requested under the first offer's uuid.
		String foreign = other.getDocuments().get(0).getFile().getGuid();
		HttpResponse<String> refused = client.send(HttpRequest.newBuilder(
				URI.create("http://localhost:" + port + P + "job_offer/" + offer.getUuid() + "/file/" + foreign)).build(),
				HttpResponse.BodyHandlers.ofString());
		// The redirect is followed, so the final URI is the first offer's page.
		assertThat(refused.uri().getPath()).isEqualTo(P + "job_offer/" + offer.getUuid());
		// The flashed refusal and the offer text are shown, never the foreign file's content.
		assertThat(refused.body()).contains("Access to the file denied", "We offer you the job.").doesNotContain("NOT YOURS");
	}

	@Test
	void vacancyPdfQuestionsWindowAgreementAndArrivalMap() {
		byte[] pdf = http.getForObject(P + "print/" + vacancy.getId(), byte[].class);
		// A PDF begins with "%PDF".
		assertThat(new String(pdf, 0, 4)).isEqualTo("%PDF");
		assertThat(get(P + "position/" + vacancy.getId() + "/questions?__lang=en")).contains("Do you drive?", "Yes, I do", "<html>");
		// The agreement page body must equal the consent text exactly.
		assertThat(get(P + "agreement")).isEqualTo(textModuleService.getText(
				new TextForm(TextModuleTitle.DECLARATION_OF_CONSENT, CommunicationType.PORTAL, "EN")));
		// Downloaded by vacancy id, not by uuid.
		assertThat(get(P + "submission_appointment/" + vacancy.getId() + "/download")).isEqualTo("MAP");
	}

	private String get(String url) {
		HttpHeaders headers = new HttpHeaders();
		// Every GET asks for English, and the body is returned whatever the status.
		headers.set(HttpHeaders.ACCEPT_LANGUAGE, "en");
		return http.exchange(url, org.springframework.http.HttpMethod.GET, new HttpEntity<>(headers), String.class).getBody();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> post(MultiValueMap<String, Object> form) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		// Posted to the position named by the form's first "position" value. The raw Map type
		// makes the cast below unchecked.
		ResponseEntity<Map> answer = http.postForEntity(P + "position/" + form.getFirst("position"), new HttpEntity<>(form, headers), Map.class);
		return (Map<String, Object>) answer.getBody();
	}

	private MultiValueMap<String, Object> applicant(String email) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("position", vacancy.getId().toString());
		// Map.of takes at most ten pairs; phone, e-mail and agreement are added after it. Map.of
		// has no fixed iteration order, so field order varies between runs.
		Map.of("title", "Mr.", "gender", "Male", "locale", "en", "firstName", "Tom", "lastName", "Tester",
				"birthday", "1990-01-01", "street", "Main St 1", "zipCode", "10115", "place", "Berlin", "land", "Germany")
				.forEach((k, v) -> form.add("applicantInfo." + k, v));
		form.add("applicantInfo.phone", "+49 30 1");
		form.add("applicantInfo.email", email);
		// Sent as "true", so the agreement error seen with the empty form does not occur.
		form.add("applicantInfo.agreement", "true");
		return form;
	}

	private Vacancy vacancy(String title, VacancyStatus status, Date validTo) {
		Vacancy v = new Vacancy();
		v.setTitles(Map.of("EN", title));
		v.setStatus(status);
		v.setValidTo(validTo);
		v.setType(VacancyType.PERMANENT);
		v.setPlace("Berlin");
		// Every vacancy built here has the user with login "hr" as HR manager.
		v.setHrManager(user("hr"));
		v.setReceiver(Receiver.HR_MANAGER);
		return repository.save(v);
	}

	private RecruitingProcess process(RecruitingActivity activity, JobApplicationStatus status) {
		ApplicantInfo info = new ApplicantInfo();
		info.setFirstName("Tom");
		info.setLastName("Tester");
		info.setLocale("en");
		info.setEmail("tom@example.org");
		JobApplication app = new JobApplication();
		// A random uuid identifies the application.
		app.setUuid(UUID.randomUUID().toString());
		app.setPosition(vacancy);
		app.setApplicantInfo(info);
		app.setStatus(status);
		// The application is saved before the process that refers to it.
		repository.save(app);
		RecruitingProcess process = new RecruitingProcess();
		process.setJobApplication(app);
		process.setActivity(activity);
		// The process is assigned to the user with login "manager", which the test data must
		// contain.
		process.setManager(user("manager"));
		process.setStartDate(new Date());
		process.setUuid(UUID.randomUUID().toString());
		// Job-offer processes are stored already decided "yes" and finished.
		if (activity == RecruitingActivity.JOB_OFFER) {
			process.setDecision("yes");
			process.setFinished(true);
		}
		return repository.save(process);
	}

	private void text(TextModuleTitle title, CommunicationType type, Reason reason, String text) {
		TextModule module = new TextModule();
		module.setTitle(title);
		module.setCommunicationType(type);
		module.setReason(reason);
		module.setMaleTexts(Map.of("EN", text));
		// Male and female texts are the same, so the applicant's gender does not change the text
		// shown.
		module.setFemaleTexts(Map.of("EN", text));
		repository.save(module);
	}

	private BPSFile file(String name, String text) {
		BPSFile file = new BPSFile();
		file.setName(name);
		file.setMimeType("text/plain");
		BPSFileContent content = new BPSFileContent();
		content.setBytes(text.getBytes());
		file.setContent(content);
		// Size counts characters, which matches the byte count for the ASCII texts used here.
		file.setSize(text.length());
		return repository.save(file);
	}

	private User user(String login) {
		// Finds a user by login; "hr" and "manager" must exist in the test data.
		return repository.find(User.class, new Filter().where(Condition.equal("login", login)));
	}
}
