/*
 * Drives the admin master-data pages over HTTP against the server on a random port, authenticated
 * as admin. `form` scrapes the fields that a page's form renders, and the test overrides some of
 * them. The map is then sent by `post` as multipart, which answers JSON with "redirect" on success
 * or field errors, or by `send` as URL-encoded, which returns the page reached after redirects.
 * One cookie-keeping client per test instance carries flashed messages across redirects. Saved
 * records are found again through the list page's search, and their ids are read from links by
 * `firstId`. `unique` keeps each test's records apart from data left by other runs.
 */
package bps.module.erm.controller.master;

import bps.core.repository.CommonRepository;
import bps.module.erm.model.master.Contract;
import bps.module.erm.model.master.Settings;
import bps.module.erm.service.master.SettingsService;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.HtmlUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The master-data pages of an admin, requested from the running server and then posted the way
 * the page does: the fields of the rendered form as they stand (a form script's JSON answers,
 * empty file fields left out), with the user's changes on top.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MasterDataPagesTest {

	private static final String M = "/erm/master/";
	/**
	 * Built once and attached to every request by `request`; the server must accept these
	 * credentials.
	 */
	private static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes());
	/**
	 * There are three alternatives. Group 1 is a select's name, with the whole select matched
	 * lazily up to its closing tag. Groups 2 and 3 are a textarea's name and content, skipping one
	 * newline after the opening tag. Bare inputs set no group, and their attributes are read with
	 * `attr`. DOTALL lets a select or textarea span several lines.
	 */
	private static final Pattern TAG = Pattern.compile(
			"<input[^>]*>|<select[^>]*name=\"([^\"]+)\".*?</select>|<textarea[^>]*name=\"([^\"]+)\"[^>]*>\\n?(.*?)</textarea>", Pattern.DOTALL);

	@LocalServerPort
	private int port;
	@Autowired
	private SettingsService settingsService;
	@Autowired
	private CommonRepository commonRepository;

	/** One session per test (cookies kept, redirects followed), as a browser. */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	@BeforeEach
	void languages() {
		Settings settings = settingsService.getModuleSettings();
		// The forms post titles[EN] and texts[EN], so EN must be a locale. The list is only
		// replaced when EN is absent.
		if (!settings.getLocales().contains("EN")) {
			settings.setLocales(List.of("EN", "DE"));
			settingsService.saveModuleSettings(settings);
		}
	}

	@Test
	void vacancySavedFromTheAddFormIsListedAndItsCopyOpensOnItsOwnEditPage() throws Exception {
		String title = unique("Clerk");
		// Starting from the rendered fields means hidden fields and defaults are posted back as a
		// browser would send them.
		MultiValueMap<String, Object> form = form(get(M + "vacancies/add"), "vacancy");
		form.set("titles[EN]", title);
		form.set("status", "ACTIVE");
		// An Upload value becomes a file part with a filename in `post`.
		form.add("arrivalMap", new Upload("map.txt", "text/plain", "the way".getBytes()));
		assertTrue(post(M + "vacancies/add", form).contains("\"redirect\""));
		// The title is unique, so the first edit link in the filtered list belongs to this
		// vacancy.
		String id = firstId(listed("vacancies", title), "vacancies/edit/");

		// Saved again from its edit page without a new file: the arrival map is kept.
		assertTrue(post(M + "vacancies/edit/" + id, form(get(M + "vacancies/edit/" + id), "vacancy")).contains("\"redirect\""));
		// The re-save above carried no file part, because `form` skips file inputs; the stored map
		// must still download.
		assertEquals("the way", get(M + "vacancies/" + id + "/download"));

		String copy = get(M + "vacancies/copy/" + id);
		assertTrue(copy.contains(title + " (Copy)"), copy);
		// The copy's form must carry an id different from the original's.
		assertNotEquals(id, form(copy, "vacancy").getFirst("id"));
	}

	@Test
	void vacancyValidUntilNextMonthIsNotDeletedAndTheReasonIsFlashed() throws Exception {
		String title = unique("Driver");
		MultiValueMap<String, Object> form = form(get(M + "vacancies/add"), "vacancy");
		form.set("titles[EN]", title);
		// LocalDate.toString gives the ISO form, for example 2025-03-14 → "2025-03-14".
		form.set("validTo", LocalDate.now().plusMonths(1).toString());
		post(M + "vacancies/add", form);
		String id = firstId(listed("vacancies", title), "vacancies/edit/");

		// An empty URL-encoded post. `send` follows the redirect, so the flashed refusal appears
		// on the list page it returns.
		String list = send(M + "vacancies/delete/" + id, new LinkedMultiValueMap<>());
		assertTrue(list.contains("The vacancy cannot be deleted before its end date"), list);
		assertTrue(listed("vacancies", title).contains(title));
	}

	@Test
	void questionKeepsItsAnswersInOrderAndNeedsACode() throws Exception {
		String code = unique("Q");
		MultiValueMap<String, Object> form = form(get(M + "questions/add"), "question");
		form.set("type", "SELECT");
		form.add("save", "");
		// Neither a code nor any answer is set yet, so the JSON must hold both field errors in
		// exactly this shape.
		String errors = post(M + "questions/add", form);
		assertTrue(errors.contains("{\"field\":\"code\",\"message\":\"Please enter a code\"}"), errors);
		assertTrue(errors.contains("{\"field\":\"type\",\"message\":\"Please add at least one answer\"}"), errors);

		form.set("code", code);
		form.set("texts[EN]", "Which shift?");
		// Answers are added as Zeta then Alpha, so an alphabetical sort would break the order
		// check below. "Z, z" checks that a comma inside a translation survives.
		form.add("answersJSON", "{\"id\":null,\"translations\":{\"EN\":\"Zeta\",\"DE\":\"Z, z\"}}");
		form.add("answersJSON", "{\"id\":null,\"translations\":{\"EN\":\"Alpha\"}}");
		assertTrue(post(M + "questions/add", form).contains("\"redirect\""));
		String edit = get(M + "questions/edit/" + firstId(listed("questions", code), "questions/edit/"));
		// Zeta must render before Alpha, which means insertion order is kept.
		assertTrue(edit.indexOf("value=\"Zeta\"") < edit.indexOf("value=\"Alpha\""), edit);
		assertTrue(edit.contains("value=\"Z, z\""));

		// An answer list that does not parse saves nothing.
		String broken = unique("Q");
		// The form still holds the two valid answers. The truncated third one, missing its closing
		// braces, must make the whole save fail.
		form.set("code", broken);
		form.add("answersJSON", "{\"id\":null,\"translations\":{\"EN\":\"Beta\"");
		assertFalse(post(M + "questions/add", form).contains("\"redirect\""));
		assertFalse(listed("questions", broken).contains("questions/edit/"));
	}

	@Test
	void decisionIsSavedEditedAndDeleted() throws Exception {
		String text = unique("Too late"), edited = unique("Far too late");
		MultiValueMap<String, Object> form = form(get(M + "decisions/add"), "decision");
		form.set("texts[EN]", text);
		form.add("save", "");
		// `send` casts every value to String, so it only works for forms without an Upload, like
		// this one.
		send(M + "decisions/add", form);
		String id = firstId(listed("decisions", text), "decisions/edit/");

		// Re-scraped from the edit page, so the id and the other stored fields are posted back
		// with the change.
		form = form(get(M + "decisions/edit/" + id), "decision");
		form.set("texts[EN]", edited);
		form.add("save", "");
		send(M + "decisions/edit/" + id, form);
		// The edited text is listed under the same id, so the record was updated and not
		// duplicated.
		assertTrue(listed("decisions", edited).contains("decisions/edit/" + id));

		send(M + "decisions/delete/" + id, new LinkedMultiValueMap<>());
		assertFalse(listed("decisions", edited).contains("decisions/edit/" + id));
	}

	@Test
	void secondStandardTextModuleForTheSameTypeTitleAndReasonIsRefused() throws Exception {
		String page = get(M + "text-modules/add");
		// The add page must show the ${company} placeholder.
		assertTrue(page.contains("${company}"), page);
		MultiValueMap<String, Object> form = form(page, "textMod");
		form.set("communicationType", "WEB_LINK");
		form.set("title", "SUBMISSION_APPOINTMENT");
		form.set("reason", "NEGATIVE");
		form.set("maleTexts[EN]", "Please choose an appointment, ${firstname}.");
		assertTrue(post(M + "text-modules/add", form).contains("\"redirect\""));
		// The identical form is posted a second time; the same type, title and reason must be
		// refused.
		String second = post(M + "text-modules/add", form);
		assertTrue(second.contains("A standard text module already exists for this type, title and reason"), second);
	}

	@Test
	void contractNeedsAFileAndItsFileDownloads() throws Exception {
		String name = unique("Contract");
		MultiValueMap<String, Object> form = form(get(M + "contracts/add"), "form");
		form.set("names[EN]", name);
		form.add("save", "");
		// This goes to the .ajax path without a files[EN] part, so the save must fail with the
		// file error.
		assertTrue(post(M + "contracts/add.ajax", form).contains("Please choose a file"));

		byte[] pdf = "%PDF-1.4 contract".getBytes();
		form.add("files[EN]", new Upload("contract.pdf", "application/pdf", pdf));
		assertTrue(post(M + "contracts/add.ajax", form).contains("\"redirect\""));
		// Captures the download path of a numeric contract id from the list filtered by the unique
		// name.
		Matcher link = Pattern.compile("href=\"(/erm/master/contracts/\\d+/download/[^\"]+)\"").matcher(listed("contracts", name));
		assertTrue(link.find());
		// The file is fetched as raw bytes through the same session and compared byte for byte.
		HttpResponse<byte[]> file = http.send(request(link.group(1)).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertArrayEquals(pdf, file.body());
		assertTrue(file.headers().firstValue("Content-Disposition").orElse("").startsWith("attachment"));

		// Saved again from its page with its stored file sent back: the file is kept.
		String id = firstId(link.group(1), "contracts/");
		// File inputs are skipped when scraping, so the stored file's id is added as a plain value
		// under files[EN]. The id is read from the repository, with the files association named in
		// the call.
		MultiValueMap<String, Object> again = form(get(M + "contracts/" + id), "form");
		again.add("files[EN]", commonRepository.getStateful(Contract.class, Long.valueOf(id), "files").getFiles().get("EN").getId().toString());
		again.add("save", "");
		assertTrue(post(M + "contracts/" + id + ".ajax", again).contains("\"redirect\""));
		// The download link stays the same and must still return the original bytes.
		assertArrayEquals(pdf, http.send(request(link.group(1)).build(), HttpResponse.BodyHandlers.ofByteArray()).body());

		// An unknown contract goes back to the list with the error.
		assertTrue(get(M + "contracts/987654").contains("Document not found"));
	}

	@Test
	void settingsSavedWithTwoLocationsAnswerThemSorted() throws Exception {
		MultiValueMap<String, Object> form = form(get(M + "settings"), "settings");
		// Both locations go in one comma-separated string. The JSON must list them sorted and
		// trimmed, Bern before Zurich, each with id equal to label.
		form.set("locations", "Zurich, Bern");
		form.set("ERecruitingCompanyName", "ACME");
		assertTrue(send(M + "settings", form).contains("Settings saved"));
		assertEquals("[{\"id\":\"Bern\",\"label\":\"Bern\"},{\"id\":\"Zurich\",\"label\":\"Zurich\"}]", get(M + "settings/locations.json"));
		// The company name is checked in the persisted settings, not only on the page.
		assertEquals("ACME", settingsService.getModuleSettings().getERecruitingCompanyName());
	}

	@Test
	void editorUploadAnswersAPngAsDataUrlAndATextFileAsError() throws Exception {
		MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		// The four signature bytes 0x89 'P' 'N' 'G' plus 1 and 2 make six bytes, which
		// Base64-encode to exactly the eight characters expected.
		form.add("upload", new Upload("dot.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2}));
		assertTrue(post("/erm/editor/upload_img", form).contains("\"url\":\"data:image/png;base64,iVBORwEC\""));
		// `set` replaces the image part with a text file, which must be rejected.
		form.set("upload", new Upload("note.txt", "text/plain", "hello".getBytes()));
		assertTrue(post("/erm/editor/upload_img", form).contains("Unknown image format"));
	}

	/**
	 * A file part: its filename and content type go into the part header in `post`, and its bytes
	 * form the body.
	 */
	private record Upload(String name, String type, byte[] bytes) {
	}

	private static String unique(String text) {
		// Appends the first eight characters of a random UUID after a space, for example "Clerk
		// 1a2b3c4d", so a search finds only this test's record.
		return text + " " + UUID.randomUUID().toString().substring(0, 8);
	}

	/** The list page filtered by the search field. */
	private String listed(String list, String search) throws Exception {
		// The search text is URL-encoded, so spaces in unique names pass.
		return get(M + list + "/list?search=" + URLEncoder.encode(search, StandardCharsets.UTF_8));
	}

	private static String firstId(String page, String link) {
		// `link` is used as a regex prefix. The paths passed in hold only letters, slashes and
		// hyphens, which match literally. The first run of digits after it is returned.
		Matcher m = Pattern.compile(link + "(\\d+)").matcher(page);
		assertTrue(m.find(), page);
		return m.group(1);
	}

	/** The fields a browser posts from the form with this id: inputs, checked boxes, selected options, texts. */
	private static MultiValueMap<String, Object> form(String page, String id) {
		// The form tag must begin with exactly this id attribute. If no "</form>" follows,
		// substring gets -1 and throws.
		int start = page.indexOf("<form id=\"" + id + "\"");
		assertTrue(start >= 0, page);
		String html = page.substring(start, page.indexOf("</form>", start));
		// LinkedMultiValueMap keeps insertion order, so fields are posted in document order.
		MultiValueMap<String, Object> fields = new LinkedMultiValueMap<>();
		Matcher m = TAG.matcher(html);
		while (m.find()) {
			if (m.group(1) != null) {
				// A single choice without a selected option sends its first option.
				Matcher o = Pattern.compile("<option value=\"([^\"]*)\"([^>]*)>").matcher(m.group());
				boolean multiple = m.group().contains("multiple");
				// `first` is true only on the first option.
				for (boolean first = true; o.find(); first = false) {
					String value = HtmlUtils.htmlUnescape(o.group(1));
					// A multiple select adds every selected option.
					if (multiple && o.group(2).contains("selected")) {
						fields.add(m.group(1), value);
					} else if (!multiple && (first || o.group(2).contains("selected"))) {
						// `set` overwrites, so a single select ends with the last selected option
						// or else the first. For options A and B (selected), A is set, then
						// replaced by B.
						fields.set(m.group(1), value);
					}
				}
			} else if (m.group(2) != null) {
				// Textarea content is HTML-unescaped and added under its name.
				fields.add(m.group(2), HtmlUtils.htmlUnescape(m.group(3)));
			} else {
				String name = attr(m.group(), "name"), type = attr(m.group(), "type");
				// Nameless inputs, file inputs and unchecked checkboxes are left out; an input
				// without a value posts "".
				if (name != null && !"file".equals(type) && (!"checkbox".equals(type) || m.group().contains("checked"))) {
					fields.add(name, HtmlUtils.htmlUnescape(attr(m.group(), "value") == null ? "" : attr(m.group(), "value")));
				}
			}
		}
		return fields;
	}

	private static String attr(String tag, String name) {
		// Matches only a double-quoted attribute preceded by a space; returns the first match or
		// null.
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(tag);
		return m.find() ? m.group(1) : null;
	}

	private HttpRequest.Builder request(String path) {
		// Every request goes to localhost on the server's random port and carries the Basic
		// credentials.
		return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Authorization", AUTH);
	}

	private String get(String path) throws Exception {
		HttpResponse<String> res = http.send(request(path).build(), HttpResponse.BodyHandlers.ofString());
		// A non-200 answer fails the test and shows the body.
		assertEquals(200, res.statusCode(), res.body());
		return res.body();
	}

	/** A plain form post (its redirect followed). */
	private String send(String path, MultiValueMap<String, Object> form) throws Exception {
		StringBuilder body = new StringBuilder();
		// Keys and values are UTF-8 URL-encoded and joined with "&". There is no "&" before the
		// first pair, because the builder is still empty then.
		form.forEach((k, values) -> values.forEach(v -> body.append(body.length() > 0 ? "&" : "")
				.append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode((String) v, StandardCharsets.UTF_8))));
		// The body of the final page after redirects is returned without a status check.
		return http.send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** A multipart post as the host's form script sends it; answers the JSON. */
	private String post(String path, MultiValueMap<String, Object> form) throws Exception {
		// A random boundary, so it does not occur in field values or file bytes.
		String boundary = UUID.randomUUID().toString();
		List<byte[]> parts = new java.util.ArrayList<>();
		for (Map.Entry<String, List<Object>> e : form.entrySet()) {
			for (Object v : e.getValue()) {
				Upload u = v instanceof Upload ? (Upload) v : null;
				// Each value becomes one part: boundary line, Content-Disposition with the field
				// name, and for an Upload its filename and Content-Type, then a blank line.
				parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\""
						+ (u != null ? "; filename=\"" + u.name() + "\"\r\nContent-Type: " + u.type() : "") + "\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				// String values are sent as UTF-8 and uploads as their raw bytes, each followed by
				// CRLF.
				parts.add(u != null ? u.bytes() : ((String) v).getBytes(StandardCharsets.UTF_8));
				parts.add("\r\n".getBytes());
			}
		}
		// The closing delimiter is the boundary with a trailing "--".
		parts.add(("--" + boundary + "--\r\n").getBytes());
		return http.send(request(path).header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArrays(parts)).build(), HttpResponse.BodyHandlers.ofString()).body();
	}
}
