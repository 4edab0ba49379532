/*
 * Drives the recruiting workflow pages end to end against a server on a random port, signing in
 * with HTTP basic auth where each login is also its password. The setup seeds module settings, one
 * evaluation text module and two contracts, and skips this when a text module already exists, so
 * the seed is made once and reused by later tests. Helpers post forms the way the pages do. enter
 * submits an application and reads its id from the reply, start presses a process button and reads
 * the step id from the redirect, and confirm scrapes a step's form with formOf and posts it back
 * with overrides. Outgoing mails reach a mocked mail service, which the tests inspect.
 */
package bps.module.erm.controller.workflow;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.EMail;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.User;
import bps.module.admin.service.EMailService;
import bps.module.bp.model.Template;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.constants.QuestionType;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.constants.VacancyContact;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.constants.VacancyType;
import bps.module.erm.model.master.Contract;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.TextModule;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.master.ContractService;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.TextModuleService;
import bps.module.erm.service.workflow.RecruitingProcessService;
import bps.module.org.model.Position;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.HtmlUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

/**
 * The workflow pages (open vacancies, applications, recruiting process steps, archive), requested
 * over HTTP and used the way the pages post their forms. Mails are caught by a mocked mail service.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WorkflowPagesTest {

	/**
	 * One day in milliseconds, 86,400,000, used to place validity dates a day before or after now.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	/**
	 * Base path of the process step pages; the helpers append edit/, save/ or start/ plus an id,
	 * or an id plus /file/ and a file guid.
	 */
	private static final String PROCESSES = "/erm/workflow/applications/processes/";

	/**
	 * Only request() uses the port, because the JDK HttpClient needs an absolute URL while
	 * TestRestTemplate resolves relative paths itself.
	 */
	@LocalServerPort
	private int port;
	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private CommonRepository commonRepository;
	@Autowired
	private SettingsService settingsService;
	@Autowired
	private TextModuleService textModuleService;
	@Autowired
	private ContractService contractService;
	@Autowired
	private RecruitingProcessService processService;
	/**
	 * Replaces the real mail bean so that nothing is sent; tests read the mails handed to it
	 * through an ArgumentCaptor.
	 */
	@MockBean
	private EMailService mailService;

	/**
	 * Runs before every test but seeds only when no TextModule exists yet. Without the guard, each
	 * test would add another text module and two more contracts. The job offer test expects
	 * exactly two contract files, so it would then fail.
	 */
	@BeforeEach
	void data() throws Exception {
		if (!commonRepository.all(TextModule.class).isEmpty()) {
			return;
		}
		Settings settings = settingsService.getModuleSettings();
		settings.setERecruitingHomepage("http://erm.example/erm");
		settings.setERecruitingCompanyName("ACME");
		// List.get(0) throws if no notification template is stored, so the setup needs at least
		// one.
		settings.setERecruitingNotificationTemplate(commonRepository.all(NotificationTemplate.class).get(0));
		settings.setERecruitingProcessTemplate(commonRepository.find(Template.class, new Filter().where(Condition.equal("code", "ERM_ONBOARDING"))));
		settings.setERecruitingProcessOwner(user("admin"));
		settings.setHrRoles(new ArrayList<>(List.of(commonRepository.find(Position.class, new Filter().where(Condition.equal("code", "HR"))))));
		settingsService.saveModuleSettings(settings);
		TextModule text = new TextModule();
		text.setTitle(TextModuleTitle.EVALUATION_APPLICATION);
		text.setCommunicationType(CommunicationType.EMAIL);
		text.setReason(Reason.POSITIVE);
		// The evaluation test expects gender, lastname and position to be filled in on the step
		// page, e.g. "Dear Mr. Doe, … Sales lead: ${link}". ${link} stays until the mail is built,
		// where it becomes the portal appointment URL with the process UUID.
		text.getMaleTexts().put("EN", "Dear ${gender} ${lastname}, your application for ${position}: ${link}");
		textModuleService.save(text, user("admin"));
		// Each contract gets one English text file whose bytes are its own name. The job offer
		// test compares downloads against the name without ".txt", e.g. "Work contract.txt" gives
		// the bytes of "Work contract".
		for (String name : List.of("Work contract", "Privacy note")) {
			Contract contract = new Contract();
			contract.setNames(Map.of("EN", name));
			BPSFile file = new BPSFile();
			file.setName(name + ".txt");
			file.setMimeType("text/plain");
			BPSFileContent content = new BPSFileContent();
			content.setBytes(name.getBytes());
			file.setContent(content);
			contract.setFiles(Map.of("EN", file));
			contractService.save(contract, user("admin"));
		}
	}

	@Test
	void overviewListsOnlyActiveVacanciesValidToday() {
		long now = System.currentTimeMillis();
		vacancy("Valid today", "manager", VacancyStatus.ACTIVE, new Date(now - DAY), new Date(now + DAY));
		vacancy("Expired yesterday", "manager", VacancyStatus.ACTIVE, null, new Date(now - DAY));
		vacancy("Starts tomorrow", "manager", VacancyStatus.ACTIVE, new Date(now + DAY), null);
		vacancy("Closed vacancy", "manager", VacancyStatus.CLOSED, null, null);
		String overview = page("manager", "/erm/workflow/vacancies/list");
		assertTrue(overview.contains("Valid today"), overview);
		for (String hidden : List.of("Expired yesterday", "Starts tomorrow", "Closed vacancy")) {
			assertFalse(overview.contains(hidden), hidden);
		}
		// an unknown vacancy goes back to the overview
		assertTrue(page("manager", "/erm/workflow/vacancies/view/999999").contains("Open vacancies"));
	}

	@Test
	void applicationEnteredForAVacancyIsValidatedThenOpensOnItsView() {
		Question question = new Question();
		question.setCode("WHY");
		question.setType(QuestionType.TEXT);
		question.setTexts(Map.of("EN", "Why us?"));
		commonRepository.save(question);
		Vacancy vacancy = vacancy("Entry clerk", "manager", VacancyStatus.ACTIVE, null, null);
		vacancy.setQuestions(new ArrayList<>(List.of(question)));
		commonRepository.save(vacancy);
		assertTrue(page("admin", "/erm/workflow/vacancies/view/" + vacancy.getId()).contains("name=\"questionsJson[0]\""));

		// Position and gender are sent and the title is blank, so the reply must list the
		// remaining required fields.
		MultiValueMap<String, Object> empty = new LinkedMultiValueMap<>();
		empty.add("position", vacancy.getId().toString());
		empty.add("applicantInfo.title", "");
		empty.add("applicantInfo.gender", "Male");
		String errors = post("admin", "/erm/workflow/vacancies/save", empty).getBody();
		List<String> fields = new ArrayList<>();
		// Collects each "field" value of the JSON error reply in order. The expected list shows
		// that an empty title counts as missing, while the gender that was sent does not appear.
		Matcher m = Pattern.compile("\"field\":\"([^\"]+)\"").matcher(errors);
		while (m.find()) {
			fields.add(m.group(1));
		}
		assertEquals(List.of("applicantInfo.title", "applicantInfo.firstName", "applicantInfo.lastName",
				"applicantInfo.locale", "applicantInfo.email"), fields, errors);

		// The answer is posted as the JSON the page builds: the question id, an empty answers
		// array and the free text.
		long id = enter(vacancy, "Entry", "questionsJson[0]", "{\"id\":" + question.getId() + ",\"answers\":[],\"text\":\"Good, fair pay\"}");
		String view = page("admin", "/erm/workflow/applications/edit/" + id);
		assertTrue(view.contains("Mr. John Entry") && view.contains("cv.txt") && view.contains("Why us?: Good, fair pay"), view);
	}

	@Test
	void lineManagerListsOnlyTheApplicationsOfHisVacancies() {
		enter(vacancy("Own vacancy", "manager", VacancyStatus.ACTIVE, null, null), "Ownapplicant");
		enter(vacancy("Other vacancy", "admin", VacancyStatus.ACTIVE, null, null), "Otherapplicant");
		String manager = page("manager", "/erm/workflow/applications/list");
		assertTrue(manager.contains("Ownapplicant") && !manager.contains("Otherapplicant"), manager);
		String hr = page("hr", "/erm/workflow/applications/list");
		assertTrue(hr.contains("Ownapplicant") && hr.contains("Otherapplicant"), hr);
	}

	@Test
	void evaluationStartsWithTheTextModuleAndItsConfirmationAsksForAnAppointment() {
		long id = enter(vacancy("Sales lead", "manager", VacancyStatus.ACTIVE, null, null), "Doe");
		long pid = start(id, "start");
		String step = page("admin", PROCESSES + "edit/" + pid);
		assertTrue(step.contains("Dear Mr. Doe, your application for Sales lead: ${link}"), step);

		// formOf copies the step's current values, so only the decision and the appointment slots
		// are changed. Slot i gets date 2030-01-1i at 1i:00, e.g. slot 2 becomes 2030-01-12 at
		// 12:00.
		MultiValueMap<String, Object> form = formOf(step);
		form.set("decision", "yes");
		for (int i = 1; i <= 3; i++) {
			form.set("appointment" + i + "Date", "2030-01-1" + i);
			form.set("appointment" + i + "Time", "1" + i + ":00");
		}
		// The confirm button is sent as an empty field. The save then answers with a JSON redirect
		// rather than an HTTP one.
		form.add("confirm", "");
		assertEquals("{\"redirect\":\"/erm/workflow/applications/edit/" + id + "\"}", post("admin", PROCESSES + "save/" + pid, form).getBody());

		assertEquals(JobApplicationStatus.ANSWER_PENDING, commonRepository.get(JobApplication.class, id).getStatus());
		RecruitingProcess process = processService.get(pid);
		assertTrue(process.getAnswerPanding() && !process.getFinished());
		ArgumentCaptor<EMail> mail = ArgumentCaptor.forClass(EMail.class);
		verify(mailService, atLeastOnce()).sendMail(mail.capture());
		// atLeastOnce allows several mails, so the one carrying this process's UUID is picked;
		// orElseThrow fails the test when there is none.
		EMail sent = mail.getAllValues().stream().filter(e -> e.getText() != null && e.getText().contains(process.getUuid())).findFirst().orElseThrow();
		assertEquals("doe@example.com", sent.getTo());
		assertTrue(sent.getText().startsWith("Dear Mr. Doe, your application for Sales lead: http://erm.example/erm/portal/public/submission_appointment/" + process.getUuid()), sent.getText());

		// The applicant chooses none of the dates; the confirmation step tells the manager so.
		MultiValueMap<String, Object> answer = new LinkedMultiValueMap<>();
		answer.add("appointment", "noneOfAbove");
		// The applicant's answer goes to the public portal endpoint without credentials, addressed
		// by the process UUID.
		rest.postForObject("/erm/portal/public/submission_appointment/" + process.getUuid(), answer, String.class);
		// Pressing start again on the same application opens the next step, which is the
		// confirmation.
		String next = page("admin", PROCESSES + "edit/" + start(id, "start"));
		assertTrue(next.contains("None of the proposed dates suits the applicant"), next);
	}

	@Test
	void aSecondManagerOpeningALockedStepIsSentBack() throws Exception {
		long id = enter(vacancy("Locked job", "manager", VacancyStatus.ACTIVE, null, null), "Locked");
		long pid = start(id, "start");
		page("admin", PROCESSES + "edit/" + pid);

		// A client from newHttpClient() does not follow redirects by default, so the 302 and its
		// Location header can be checked directly.
		HttpClient client = HttpClient.newHttpClient();
		HttpResponse<String> sentBack = client.send(request("manager", PROCESSES + "edit/" + pid, null), HttpResponse.BodyHandlers.ofString());
		assertEquals(302, sentBack.statusCode());
		String location = sentBack.headers().firstValue("Location").orElseThrow();
		assertTrue(location.endsWith("/erm/workflow/applications/edit/" + id), location);
		// The follow-up request returns the cookie set with the redirect, keeping only the
		// name=value part before the first semicolon, so it runs in the same session as the
		// redirect.
		String cookie = sentBack.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
		String view = client.send(request("manager", URI.create(location).getPath(), cookie), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(view.contains("This process is being edited by Admin, Anna"), view);
	}

	@Test
	void jobOfferCarriesTheContractsAndTheApplicantsYesRecruits() {
		long id = enter(vacancy("Offered job", "manager", VacancyStatus.ACTIVE, null, null), "Hired");
		confirm(start(id, "start"), "decision", "yes", "notSendEmail", "true");

		long offer = start(id, "jobOffer");
		String step = page("admin", PROCESSES + "edit/" + offer);
		List<BPSFile> files = new ArrayList<>();
		// The offer step's documents must be the two seeded contract files in the order they were
		// saved.
		processService.get(offer).getDocuments().forEach(d -> files.add(d.getFile()));
		assertEquals(List.of("Work contract.txt", "Privacy note.txt"), files.stream().map(BPSFile::getName).collect(java.util.stream.Collectors.toList()));
		for (BPSFile file : files) {
			assertTrue(step.contains(PROCESSES + offer + "/file/" + file.getGuid()), step);
			// Each link on the page must download the file's bytes, which are its name without the
			// extension.
			assertArrayEquals(file.getName().replace(".txt", "").getBytes(),
					rest.withBasicAuth("admin", "admin").getForObject(PROCESSES + offer + "/file/" + file.getGuid(), byte[].class));
		}
		confirm(offer, "decision", "yes", "notSendEmail", "true");

		// After the offer, start opens the applicant's decision. Confirming it redirects to the
		// archive, marks the application RECRUITED and links a business process built from the
		// ERM_ONBOARDING template chosen in data().
		long decision = start(id, "start");
		assertEquals(RecruitingActivity.DECISION_APPLICANT, processService.get(decision).getActivity());
		assertEquals("{\"redirect\":\"/erm/workflow/archive/edit/" + id + "\"}", confirm(decision, "decision", "yes", "notSendEmail", "true"));
		JobApplication app = commonRepository.get(JobApplication.class, id);
		assertEquals(JobApplicationStatus.RECRUITED, app.getStatus());
		assertNotNull(app.getBp());
		assertEquals("ERM_ONBOARDING", app.getBp().getTemplate().getCode());
		String archive = page("admin", "/erm/workflow/archive/list");
		// The archive row shows title, first name and last name, then the vacancy and then the
		// status, in adjacent cells.
		assertTrue(archive.contains("Mr. John Hired</td><td>Offered job</td><td>Recruited"), archive);
		assertTrue(page("admin", "/erm/workflow/archive/edit/" + id).contains("Decision of the applicant"));
	}

	@Test
	void rejectionClosesTheApplication() {
		long id = enter(vacancy("Rejecting job", "manager", VacancyStatus.ACTIVE, null, null), "Rejected");
		long pid = start(id, "reject");
		assertTrue(page("admin", PROCESSES + "edit/" + pid).contains("End of application"));
		assertEquals("{\"redirect\":\"/erm/workflow/archive/edit/" + id + "\"}", confirm(pid, "notSendEmail", "true"));
		assertEquals(JobApplicationStatus.CLOSED, commonRepository.get(JobApplication.class, id).getStatus());
		assertFalse(page("admin", "/erm/workflow/applications/list").contains("Rejected"));
		assertTrue(page("admin", "/erm/workflow/archive/list").contains("Mr. John Rejected</td><td>Rejecting job</td><td>Closed"));
	}

	@Test
	void attachmentsZipHoldsTheFilesAndTheReportIsAPdf() throws Exception {
		// a vacancy without managers, created long before the application
		Vacancy vacancy = new Vacancy();
		vacancy.getTitles().put("EN", "Zipped job");
		vacancy.setType(VacancyType.PERMANENT);
		vacancy.setStatus(VacancyStatus.ACTIVE);
		// A creation date of epoch 0 lets the report check tell today's date apart from the
		// vacancy's creation date, which would print as 01.01.1970.
		vacancy.setCreatedDate(new Date(0));
		commonRepository.save(vacancy);
		long id = enter(vacancy, "Zipped");
		byte[] zip = rest.withBasicAuth("admin", "admin").getForObject("/erm/workflow/applications/" + id + "/download_attachments", byte[].class);
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// The CV is the first zip entry, inside a CV folder, and its content is exactly what
			// enter() uploaded.
			assertEquals("CV/cv.txt", in.getNextEntry().getName());
			assertEquals("cv of Zipped", new String(in.readAllBytes()));
		}
		byte[] pdf = rest.withBasicAuth("admin", "admin").getForObject("/erm/workflow/applications/report/" + id, byte[].class);
		// Any PDF file begins with the four bytes "%PDF".
		assertEquals("%PDF", new String(pdf, 0, 4));
		try (PDDocument report = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(report);
			assertTrue(text.contains(new SimpleDateFormat("dd.MM.yyyy").format(new Date())) && !text.contains("01.01.1970"), text);
		}
	}

	/**
	 * Saves a permanent vacancy in Berlin with the given line manager, the "hr" user as HR manager
	 * and contact, and optional validity bounds.
	 */
	private Vacancy vacancy(String title, String lineManager, VacancyStatus status, Date from, Date to) {
		Vacancy vacancy = new Vacancy();
		vacancy.getTitles().put("EN", title);
		vacancy.setType(VacancyType.PERMANENT);
		vacancy.setStatus(status);
		vacancy.setPlace("Berlin");
		vacancy.setLineManager(user(lineManager));
		vacancy.setHrManager(user("hr"));
		vacancy.setContact(VacancyContact.HR_MANAGER);
		vacancy.setValidFrom(from);
		vacancy.setValidTo(to);
		commonRepository.save(vacancy);
		return vacancy;
	}

	/**
	 * The tests rely on users with the logins admin, manager and hr existing, each with its login
	 * as password.
	 */
	private User user(String login) {
		return commonRepository.find(User.class, new Filter().where(Condition.equal("login", login)));
	}

	/** Enters a complete application with a CV on the vacancy's view, as the page posts it; the new id. */
	private long enter(Vacancy vacancy, String lastName, String... more) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("position", vacancy.getId().toString());
		form.add("applicantInfo.title", "Mr.");
		form.add("applicantInfo.gender", "Male");
		form.add("applicantInfo.locale", "EN");
		form.add("applicantInfo.firstName", "John");
		form.add("applicantInfo.lastName", lastName);
		form.add("applicantInfo.email", lastName.toLowerCase() + "@example.com");
		form.add("education", "{}");
		form.add("job", "{}");
		// Overriding getFilename makes the multipart part go out as an uploaded file named cv.txt.
		// A plain ByteArrayResource has no filename.
		form.add("cv", new ByteArrayResource(("cv of " + lastName).getBytes()) {
			@Override
			public String getFilename() {
				return "cv.txt";
			}
		});
		// more holds name and value pairs in turn; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < more.length; i += 2) {
			form.add(more[i], more[i + 1]);
		}
		// The id is taken from the "applications/edit/<id>" link in the reply body.
		return idIn(post("admin", "/erm/workflow/vacancies/save", form).getBody(), "applications/edit/");
	}

	/** Presses a button of the application view (start, jobOffer, reject); the id of the step it opens. */
	private long start(long id, String button) {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add("id", String.valueOf(id));
		form.add(button, "");
		// The step id comes from the redirect's Location, e.g. ".../processes/edit/42" gives 42. A
		// reply without Location throws a NullPointerException.
		return idIn(post("admin", PROCESSES + "start/" + id, form).getHeaders().getLocation().toString(), "processes/edit/");
	}

	/** Opens the step's page and confirms its form with the given values; the JSON answer. */
	private String confirm(long pid, String... values) {
		MultiValueMap<String, Object> form = formOf(page("admin", PROCESSES + "edit/" + pid));
		for (int i = 0; i < values.length; i += 2) {
			form.set(values[i], values[i + 1]);
		}
		form.add("confirm", "");
		return post("admin", PROCESSES + "save/" + pid, form).getBody();
	}

	/**
	 * Returns the first run of digits after prefix. The prefix is used as a regex, and the
	 * prefixes passed contain no special characters. If nothing matches, the test fails with the
	 * text as the message.
	 */
	private static long idIn(String text, String prefix) {
		Matcher m = Pattern.compile(prefix + "(\\d+)").matcher(text);
		assertTrue(m.find(), text);
		return Long.parseLong(m.group(1));
	}

	/** The fields the page's JSON form would post: inputs, checked boxes, text areas, selected options. */
	private static MultiValueMap<String, Object> formOf(String html) {
		int start = html.indexOf("<form class=\"bps-ajax\"");
		String body = html.substring(start, html.indexOf("</form>", start));
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		Matcher m = Pattern.compile("<input([^>]*)>").matcher(body);
		while (m.find()) {
			String type = attr(m.group(1), "type");
			// Named inputs are kept except file inputs. A checkbox or radio is kept only if its
			// tag contains "checked".
			if (attr(m.group(1), "name") != null && !"file".equals(type)
					&& (!"checkbox".equals(type) && !"radio".equals(type) || m.group(1).contains("checked"))) {
				form.add(attr(m.group(1), "name"), HtmlUtils.htmlUnescape(attr(m.group(1), "value")));
			}
		}
		m = Pattern.compile("<textarea name=\"([^\"]+)\"[^>]*>(.*?)</textarea>", Pattern.DOTALL).matcher(body);
		while (m.find()) {
			form.add(m.group(1), HtmlUtils.htmlUnescape(m.group(2)));
		}
		m = Pattern.compile("<select name=\"([^\"]+)\">(.*?)</select>", Pattern.DOTALL).matcher(body);
		while (m.find()) {
			Matcher option = Pattern.compile("<option value=\"([^\"]*)\"\\s*(selected)?").matcher(m.group(2));
			String value = null;
			while (option.find()) {
				// The last selected option wins, and otherwise the first option. For options a, b
				// (selected), c, value goes a, then b, and stays b at c. A select with no options
				// posts "".
				value = value == null || option.group(2) != null ? option.group(1) : value;
			}
			form.add(m.group(1), value == null ? "" : value);
		}
		return form;
	}

	/**
	 * The leading space stops a longer attribute such as data-name from matching name. A missing
	 * value gives "" so that valueless inputs post empty; any other missing attribute gives null.
	 */
	private static String attr(String tag, String name) {
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : name.equals("value") ? "" : null;
	}

	/**
	 * Fails with the body as the message unless the status is 200, so the unknown-vacancy check
	 * also expects 200 and the overview.
	 */
	private String page(String login, String path) {
		ResponseEntity<String> page = rest.withBasicAuth(login, login).getForEntity(path, String.class);
		assertEquals(200, page.getStatusCodeValue(), page.getBody());
		return page.getBody();
	}

	/**
	 * Returns the response whatever its status, so callers can read validation error bodies.
	 */
	private ResponseEntity<String> post(String login, String path, MultiValueMap<String, Object> form) {
		return rest.withBasicAuth(login, login).postForEntity(path, form, String.class);
	}

	/**
	 * Builds the basic auth header by hand, with the login as password, and adds the cookie only
	 * when one is given.
	 */
	private HttpRequest request(String login, String path, String cookie) {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":" + login).getBytes()));
		return (cookie == null ? request : request.header("Cookie", cookie)).build();
	}
}
