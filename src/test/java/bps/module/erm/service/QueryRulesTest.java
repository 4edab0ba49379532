/*
 * Checks the query and rule logic of the ERM services directly, without the web layer. This covers
 * the decision and vacancy tables, vacancy deletion, the available-vacancies list, question answer
 * storage and the HR check. Titles carry a unique digit-free tag, and checks use contains or exact
 * ids, so that other stored rows don't disturb the results. The request language comes from
 * LocaleContextHolder; tests set it, and it is reset after each one.
 */
package bps.module.erm.service;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;
import bps.core.util.BPException;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.erm.constants.DecisionType;
import bps.module.erm.constants.PublicationStatus;
import bps.module.erm.constants.QuestionType;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.helpers.filter.DecisionFilter;
import bps.module.erm.helpers.filter.VacancyFilter;
import bps.module.erm.model.master.Answer;
import bps.module.erm.model.master.Decision;
import bps.module.erm.model.master.Question;
import bps.module.erm.model.master.Settings;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.service.master.DecisionService;
import bps.module.erm.service.master.QuestionService;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.VacancyService;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.i18n.LocaleContextHolder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The query rules the master-data and portal lists rest on, run through the module's services on H2.
 */
@SpringBootTest
class QueryRulesTest {

	/**
	 * Kept as long so that products stay in long arithmetic: 30 * DAY is 2,592,000,000, which is
	 * above the int maximum of 2,147,483,647.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Autowired
	private CommonRepository commonRepository;
	@Autowired
	private DecisionService decisionService;
	@Autowired
	private VacancyService vacancyService;
	@Autowired
	private QuestionService questionService;
	@Autowired
	private SettingsService settingsService;

	/**
	 * Locales set in a test would otherwise stay on the thread for the next test.
	 */
	@AfterEach
	void resetLocale() {
		LocaleContextHolder.resetLocaleContext();
	}

	@Test
	void decisionsAreFilteredBySearchTypeDeletionAndRequestLanguage() {
		decision("Fits the team", "Passt", DecisionType.NEGATIVE_CANDIDATE, false);
		decision("Fits elsewhere", "Passt anders", DecisionType.NEGATIVE_ERP, false);
		decision("Fits but gone", "Weg", DecisionType.NEGATIVE_CANDIDATE, true);
		DecisionFilter filter = new DecisionFilter();
		filter.setSearch("fits");
		filter.setType(DecisionType.NEGATIVE_CANDIDATE);
		LocaleContextHolder.setLocale(Locale.ENGLISH);
		assertEquals(List.of("Fits the team"), texts(filter));

		// the search runs over the texts of the request language only
		LocaleContextHolder.setLocale(Locale.GERMAN);
		assertEquals(List.of(), texts(filter));
		filter.setSearch("passt");
		// Only "Passt" remains, since "Passt anders" has the NEGATIVE_ERP type that is still
		// filtered out.
		assertEquals(List.of("Passt"), texts(filter));

		// a blank search or no type drops the condition
		filter.setSearch("  ");
		filter.setType(null);
		assertTrue(texts(filter).containsAll(List.of("Passt", "Passt anders")));
		// Even with no search and no type, the deleted decision stays hidden.
		assertTrue(!texts(filter).contains("Weg"));
	}

	@Test
	void vacanciesArePublishedOrNotByStatusAndValidity() {
		String tag = tag();
		Vacancy always = vacancy("Always open " + tag, VacancyStatus.ACTIVE, true, null, null);
		Vacancy closed = vacancy("Closed one " + tag, VacancyStatus.CLOSED, true, null, null);
		Vacancy ended = vacancy("Ended one " + tag, VacancyStatus.ACTIVE, false, null, new Date(System.currentTimeMillis() - 10 * DAY));
		Vacancy ranOut = vacancy("Ran out " + tag, VacancyStatus.ACTIVE, false, new Date(System.currentTimeMillis() - 20 * DAY), new Date(System.currentTimeMillis() - 10 * DAY));
		VacancyFilter filter = new VacancyFilter();
		// The status is cleared so that only the publication rule decides which vacancies are
		// listed.
		filter.setStatus(null);

		filter.setPublication(PublicationStatus.PUBLISHED);
		List<Long> published = vacancyIds(filter);
		assertTrue(published.contains(always.getId()));
		assertTrue(!published.contains(closed.getId()) && !published.contains(ended.getId()) && !published.contains(ranOut.getId()));

		filter.setPublication(PublicationStatus.NOT_PUBLISHED);
		List<Long> notPublished = vacancyIds(filter);
		assertTrue(notPublished.containsAll(List.of(closed.getId(), ended.getId(), ranOut.getId())));
		assertTrue(!notPublished.contains(always.getId()));

		// the search matches the title in the request language, or the id
		filter.setPublication(null);
		// The upper-cased title still matches, so the search ignores case.
		filter.setSearch(always.getTitle().toUpperCase());
		assertEquals(List.of(always.getId()), vacancyIds(filter));
		filter.setSearch(closed.getId().toString());
		assertEquals(List.of(closed.getId()), vacancyIds(filter));
	}

	@Test
	void vacancyIsDeletedOnlyOnceExpired() throws BPException {
		Vacancy running = vacancy("Running", VacancyStatus.ACTIVE, false, null, new Date(System.currentTimeMillis() + 30 * DAY));
		Vacancy expired = vacancy("Expired", VacancyStatus.ACTIVE, false, null, new Date(System.currentTimeMillis() - DAY));

		BPException refused = assertThrows(BPException.class, () -> vacancyService.delete(running.getId()));
		assertEquals("NOT_ALLOWED", refused.getCode());
		assertTrue(!commonRepository.get(Vacancy.class, running.getId()).isDeleted());

		vacancyService.delete(expired.getId());
		assertTrue(commonRepository.get(Vacancy.class, expired.getId()).isDeleted());
	}

	@Test
	void availableVacanciesAreActiveAndValidTodayInTheChosenOrder() {
		String tag = "Avail" + tag();
		Date past = new Date(System.currentTimeMillis() - 5 * DAY);
		Date future = new Date(System.currentTimeMillis() + 5 * DAY);
		Vacancy b = vacancy(tag + " B", VacancyStatus.ACTIVE, false, past, future);
		Vacancy a = vacancy(tag + " A", VacancyStatus.ACTIVE, false, null, null);
		vacancy(tag + " C closed", VacancyStatus.CLOSED, false, past, future);
		vacancy(tag + " D later", VacancyStatus.ACTIVE, false, future, null);
		vacancy(tag + " E ended", VacancyStatus.ACTIVE, false, null, past);
		VacancyFilter filter = new VacancyFilter();
		filter.setSearch(tag);
		filter.setSortBy("title");
		Table<Vacancy> table = new Table<>();
		table.setAsc(true);
		vacancyService.getAvailableVacanciesTable(filter, table);
		assertEquals(List.of(a.getId(), b.getId()), table.getItems().stream().map(Vacancy::getId).collect(Collectors.toList()));
	}

	@Test
	void questionAnswersAreStoredInOrderWithoutTheFirstJsonElement() {
		Question question = new Question();
		question.setCode("Q-" + System.nanoTime());
		question.setType(QuestionType.SELECT);
		question.setTexts(new HashMap<>(Map.of("EN", "Which shift?")));
		question.setAnswersJSON(new ArrayList<>(Arrays.asList("{}",
				"{\"id\":null,\"translations\":{\"EN\":\"Early &amp; late\"}}",
				"{\"id\":null,\"translations\":{\"EN\":\"Night\"}}")));
		questionService.saveQuestion(question);

		LocaleContextHolder.setLocale(Locale.ENGLISH);
		List<Answer> answers = questionService.getQuestion(question.getId()).getAnswers();
		assertEquals(List.of("Early & late", "Night"), answers.stream().map(Answer::getTranslation).collect(Collectors.toList()));
		assertEquals(List.of(0, 1), answers.stream().map(Answer::getN).collect(Collectors.toList()));
	}

	@Test
	void aDisabledUserInAnHrPositionIsNoHr() {
		Position position = commonRepository.find(Position.class, new Filter().where(Condition.equal("code", "HR")));
		Settings settings = settingsService.getModuleSettings();
		settings.setHrRoles(new ArrayList<>(List.of(position)));
		settingsService.saveModuleSettings(settings);
		User disabled = new User();
		disabled.setLogin("disabled-" + tag());
		disabled.addRight(commonRepository.find(Right.class, new Filter().where(Condition.equal("name", "ERM_MANAGER"))));
		disabled.setDisabled(true);
		commonRepository.save(disabled);
		UserPosition userPosition = new UserPosition();
		userPosition.setUser(disabled);
		userPosition.setPosition(position);
		commonRepository.save(userPosition);

		assertTrue(settingsService.isHR(commonRepository.find(User.class, new Filter().where(Condition.equal("login", "hr")))));
		assertFalse(settingsService.isHR(disabled));
	}

	/** A unique tag without digits, so that an id search cannot match it. */
	private static String tag() {
		return Long.toString(System.nanoTime(), 36).replaceAll("[0-9]", "x");
	}

	private void decision(String en, String de, DecisionType type, boolean deleted) {
		Decision decision = new Decision();
		decision.setType(type);
		decision.setTexts(new HashMap<>(Map.of("EN", en, "DE", de)));
		decision.setDeleted(deleted);
		decisionService.saveDecision(decision);
	}

	/**
	 * The decisions test expects getText to return the text in the current request language.
	 */
	private List<String> texts(DecisionFilter filter) {
		Table<Decision> table = new Table<>();
		decisionService.setDecisionsTable(table, filter);
		return table.getItems().stream().map(Decision::getText).collect(Collectors.toList());
	}

	/**
	 * The same title is stored under EN and DE, so a title search works in either language.
	 */
	private Vacancy vacancy(String title, VacancyStatus status, boolean always, Date validFrom, Date validTo) {
		Vacancy vacancy = new Vacancy();
		vacancy.setTitles(new HashMap<>(Map.of("EN", title, "DE", title)));
		vacancy.setStatus(status);
		vacancy.setAlways(always);
		vacancy.setValidFrom(validFrom);
		vacancy.setValidTo(validTo);
		vacancyService.saveVacancy(vacancy);
		return vacancy;
	}

	private List<Long> vacancyIds(VacancyFilter filter) {
		Table<Vacancy> table = new Table<>();
		// The large page size keeps the tagged rows from being cut off by paging, and the English
		// locale set here stays for the caller until resetLocale runs.
		table.setSize(1000);
		LocaleContextHolder.setLocale(Locale.ENGLISH);
		vacancyService.setVacanciesTable(filter, table);
		return table.getItems().stream().map(Vacancy::getId).collect(Collectors.toList());
	}
}
