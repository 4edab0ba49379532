/*
 * Checks, against a running server on a random port, the parts of the module the host calls. Two
 * tests log in with basic auth or send plain HTTP requests to check the home menu and the login
 * redirect. Two more read the repository to check the stored rights, that a repeated module start
 * does not add rows, and that saves write ChangeLog rows with the right user. The tests rely on
 * the users admin and manager with those same passwords being present.
 */
package bps.module.erm;

import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.repository.log.ChangeLog;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.constants.QuestionType;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.SocialSetting;
import bps.module.erm.model.master.TextModule;
import bps.module.erm.service.master.InitializationService;
import bps.module.erm.service.master.QuestionService;
import bps.module.erm.service.master.TextModuleService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parts of the module the host calls: rights and start-up, the menu on the host's home page,
 * the security rule for the public portal, and the change log of an entity saved with a user or by the logged-in user.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HostCalledJobsTest {

	/**
	 * The two menu links the home page shows, one per menu group; a group is judged present if its
	 * link is in the HTML.
	 */
	private static final String WORKFLOW = "href=\"/erm/workflow/applications/list\"";
	private static final String MASTER = "href=\"/erm/master/vacancies/list\"";

	@LocalServerPort
	private int port;
	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private CommonRepository commonRepository;
	@Autowired
	private InitializationService initializationService;
	@Autowired
	private TextModuleService textModuleService;
	@Autowired
	private QuestionService questionService;

	/**
	 * admin must see both groups, while manager sees the workflow group and not the master data
	 * group.
	 */
	@Test
	void homeListsTheMenuGroupsOfTheUsersRights() {
		String admin = rest.withBasicAuth("admin", "admin").getForObject("/", String.class);
		assertTrue(admin.contains(WORKFLOW) && admin.contains(MASTER), admin);
		// Checks the English label, so it depends on the page being rendered in English.
		assertTrue(admin.contains("eRecruiting master data"));
		String manager = rest.withBasicAuth("manager", "manager").getForObject("/", String.class);
		assertTrue(manager.contains(WORKFLOW), manager);
		assertFalse(manager.contains(MASTER));
	}

	/**
	 * HttpClient.newHttpClient does not follow redirects by default, so the 302 and its Location
	 * header are seen as sent.
	 */
	@Test
	void onlyThePublicPortalIsOpenWithoutLogin() throws Exception {
		HttpResponse<Void> master = get("/erm/master/vacancies/list");
		assertEquals(302, master.statusCode());
		assertTrue(master.headers().firstValue("Location").orElse("").endsWith("/login"));
		HttpResponse<Void> portal = get("/erm/portal/public/positions");
		// Any answer other than 401 or a redirect to /login counts as open, so a 404 or a 500
		// would also pass.
		assertFalse(portal.statusCode() == 401 || portal.headers().firstValue("Location").orElse("").endsWith("/login"));
	}

	/**
	 * Both rights must be found by name before the module is started again.
	 */
	@Test
	void startUpStoresTheRightsAndInitialisesOnce() {
		for (String name : List.of("ERM_ADMIN", "ERM_MANAGER")) {
			assertNotNull(commonRepository.find(Right.class, new Filter().alias("r").where(Condition.equal("name", name))));
		}
		// A second start must still leave exactly one Settings row and four SocialSetting rows.
		initializationService.initModule();
		assertEquals(1, commonRepository.all(Settings.class).size());
		assertEquals(4, commonRepository.all(SocialSetting.class).size());
	}

	@Test
	void savingWithAUserWritesTheChangeLog() throws Exception {
		User admin = commonRepository.find(User.class, new Filter().where(Condition.equal("login", "admin")));
		TextModule textModule = new TextModule();
		textModule.setCommunicationType(CommunicationType.EMAIL);
		textModule.setTitle(TextModuleTitle.JOB_OFFER);
		textModule.setStandard(false);
		textModule.getMaleTexts().put("EN", "Dear Sir");
		textModuleService.save(textModule, admin);
		textModule.getMaleTexts().put("EN", "x".repeat(300));
		// The second save replaces "Dear Sir" with 300 characters, which is over the 255 limit.
		textModuleService.save(textModule, admin);

		// DefaultDiffCalculator logs each changed translation; a text over 255 characters is cut to 253.
		List<ChangeLog> texts = logs("TextModule", "erm.pages.master.textModule.maleText");
		// Ordered by id, the creation's log comes first and the change second, which is why index
		// 1 holds the change.
		assertEquals(2, texts.size());
		assertEquals("Dear Sir", texts.get(1).getOldValue());
		// 300 characters are cut to 250 and then "..." is added, giving 253.
		assertEquals("x".repeat(250) + "...", texts.get(1).getNewValue());
		assertEquals(admin, texts.get(1).getUser());

		// A plain save, as the question page's, is logged with the logged-in user.
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("admin", null));
		// Declared outside the try so the lambda further down, which must use an effectively final
		// variable, can read its id.
		Question question = new Question();
		try {
			question.setCode("LICENCE");
			question.setType(QuestionType.TEXT);
			// Map.of is immutable, and the text is replaced two lines down, so it is copied into a
			// HashMap.
			question.setTexts(new HashMap<>(Map.of("EN", "Driving licence?")));
			questionService.saveQuestion(question);
			question.getTexts().put("EN", "Driving licence class B?");
			questionService.saveQuestion(question);
		} finally {
			// Clears the login so later tests do not run as admin.
			SecurityContextHolder.clearContext();
		}
		// Other saves may have logged questions too, so only this question's logs are kept and the
		// last one in id order is used.
		ChangeLog text = logs("Question", "erm.pages.erm.questions.text").stream()
				.filter(log -> log.getEntityId().equals(question.getId())).reduce((first, last) -> last).orElseThrow();
		// The three values are compared as one list, so a failure shows them together.
		assertEquals(List.of("Driving licence?", "Driving licence class B?", admin),
				List.of(text.getOldValue(), text.getNewValue(), text.getUser()));
	}

	/**
	 * Returns the logs for one entity name and field name, sorted by id.
	 */
	private List<ChangeLog> logs(String entity, String field) {
		return commonRepository.all(ChangeLog.class, new Filter().where(
				Condition.equal("entityName", entity), Condition.equal("fieldName", field)), "id", true);
	}

	/**
	 * Asks for text/html so the security rules answer as they would for a browser; the body is
	 * discarded because only the status and headers are checked.
	 */
	private HttpResponse<Void> get(String path) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Accept", "text/html").build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding());
	}
}
