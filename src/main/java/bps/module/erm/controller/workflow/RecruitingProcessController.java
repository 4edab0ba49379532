/*
 * Handles the recruiting process of a job application, under both the applications and archive
 * paths, for admins and managers only. Three POST handlers share the start path, and Spring picks
 * one by which submit parameter is present. Each calls saveJobApplicationStatus with its own pair
 * of flags, then redirects to the process editor, or back to the application with a flash error
 * code. The edit handler builds its view inside singleAccess. For a manager viewing an open
 * process, that method must first win the per-process edit lock, which the lock and release ajax
 * endpoints share. Save and confirm copy activity, manager and start date from the stored process
 * before persisting.
 */
package bps.module.erm.controller.workflow;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.core.util.IdLabel;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.core.util.MobileAnswer;
import bps.module.admin.model.User;
import bps.module.erm.constants.DecisionType;
import bps.module.erm.constants.JobApplicationStatus;
import bps.module.erm.constants.RecruitingActivity;
import bps.module.erm.helpers.FileUtil;
import bps.module.erm.helpers.filter.VacancyFilter;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.portal.JobApplicationForm;
import bps.module.erm.model.workflow.RecruitingProcess;
import bps.module.erm.service.master.DecisionService;
import bps.module.erm.service.master.SettingsService;
import bps.module.erm.service.master.VacancyService;
import bps.module.erm.service.workflow.JobApplicationService;
import bps.module.erm.service.workflow.RecruitingProcessService;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@SessionAttributes("vacancyFilter")
@RequestMapping(value = {"/erm/workflow/applications/processes", "/erm/workflow/archive/processes"})
@PreAuthorize("hasAnyRole('ERM_ADMIN','ERM_MANAGER')")
public class RecruitingProcessController {

	@Autowired
	private DecisionService decisionService;
	@Autowired
	private VacancyService vacancyService;
	@Autowired
	private JobApplicationService applicationService;
	@Autowired
	private RecruitingProcessService processService;
	@Autowired
	private SettingsService settingsService;

	// Spring controllers are singleton-scoped by default, so this one lock instance is shared by
	// every request and user this controller serves.
	private final RecruitingProcessEditLock processEditLock = new RecruitingProcessEditLock();

	@RequestMapping(value = "/start/{id}", params = "start", method = RequestMethod.POST)
	public String startRecruitingProcess(@ModelAttribute("form") JobApplicationForm form, User user, Model model, RedirectAttributes redirectAttributes) {
		try {
			// The flag pair (false, false) sets this handler apart from the job-offer (true,
			// false) and reject (false, true) handlers on the same path.
			RecruitingProcess process = processService.saveJobApplicationStatus(form, user, false, false);
			Vacancy vacancy = process.getJobApplication().getPosition();
			model.addAttribute("form", form);
			model.addAttribute("process", process);
			// A user counts as manager if they hold the ERM_ADMIN right, if the settings mark them
			// as HR, or if they are the line manager of the application's vacancy; the other
			// handlers repeat the same test.
			model.addAttribute("manager", user.hasRight("ERM_ADMIN") || settingsService.isHR(user) || user.equals(vacancy.getLineManager()));

			// A reactivation goes back to the application editor instead of opening the process
			// editor.
			if (process.getActivity() == RecruitingActivity.REACTIVATION) {
				return "redirect:/erm/workflow/applications/edit/" + form.getId();
			}

			return "redirect:/erm/workflow/applications/processes/edit/" + process.getId();
		} catch (BPException e) {
			// The flash attribute carries the exception's code rather than a message text, and it
			// survives exactly one redirect.
			redirectAttributes.addFlashAttribute("flasherror", e.getCode());
			return "redirect:/erm/workflow/applications/edit/" + form.getId();
		}
	}

	@RequestMapping(value = "/start/{id}", params = "jobOffer", method = RequestMethod.POST)
	public String startJobOfferProcess(@ModelAttribute("form") JobApplicationForm form, User user, Model model, RedirectAttributes redirectAttributes) {
		try {
			RecruitingProcess process = processService.saveJobApplicationStatus(form, user, true, false);
			Vacancy vacancy = process.getJobApplication().getPosition();
			model.addAttribute("form", form);
			model.addAttribute("process", process);
			model.addAttribute("manager", user.hasRight("ERM_ADMIN") || settingsService.isHR(user) || user.equals(vacancy.getLineManager()));

			return "redirect:/erm/workflow/applications/processes/edit/" + process.getId();
		} catch (BPException e) {
			redirectAttributes.addFlashAttribute("flasherror", e.getCode());
			return "redirect:/erm/workflow/applications/edit/" + form.getId();
		}
	}

	@RequestMapping(value = "/start/{id}", params = "reject", method = RequestMethod.POST)
	public String rejectApplicant(@ModelAttribute("form") JobApplicationForm form, User user, Model model, RedirectAttributes redirectAttributes) {
		try {
			RecruitingProcess process = processService.saveJobApplicationStatus(form, user, false, true);
			Vacancy vacancy = process.getJobApplication().getPosition();
			model.addAttribute("form", form);
			model.addAttribute("process", process);
			model.addAttribute("manager", user.hasRight("ERM_ADMIN") || settingsService.isHR(user) || user.equals(vacancy.getLineManager()));

			// Rejection reasons are the NEGATIVE_ERP decisions, turned into id/text pairs.
			List<IdLabel> reasons = decisionService.getDecisions(DecisionType.NEGATIVE_ERP).stream()
			                                       .map(u -> new IdLabel(u.getId().toString(), u.getText())).collect(Collectors.toList());
			model.addAttribute("reasons", reasons);

			return "redirect:/erm/workflow/applications/processes/edit/" + process.getId();
		} catch (BPException e) {
			redirectAttributes.addFlashAttribute("flasherror", e.getCode());
			return "redirect:/erm/workflow/applications/edit/" + form.getId();
		}
	}

	@RequestMapping(value = "/edit/{id}", method = RequestMethod.GET)
	public String editRecruitingProcess(@PathVariable Long id, User user, Model model, RedirectAttributes redirectAttributes) {
		try {
			RecruitingProcess process = processService.get(id);
			Vacancy vacancy = process.getJobApplication().getPosition();
			// The manager flag is computed before the lock check, because singleAccess needs it to
			// decide whether locking applies at all.
			boolean manager = user.hasRight("ERM_ADMIN") || settingsService.isHR(user) || user.equals(vacancy.getLineManager());

			// The supplier runs only after singleAccess passes. If the lock is held by someone
			// else, singleAccess throws IllegalAccessException, which the outer catch handles.
			return singleAccess(() -> {
				String path = "process/";
				try {
					JobApplicationForm form = applicationService.getJobApplicationForm(process.getJobApplication().getId());

					// getOldPosition is a Boolean, so it is null-checked before unboxing; when
					// true, the form shows the application's previous position instead of the
					// current one.
					if (process.getOldPosition() != null && process.getOldPosition()) {
						form.setPosition(process.getJobApplication().getOldPosition());
					}

					// The view name is built from the service's status string, so status X renders
					// "erm/workflow/process/X".
					path += processService.getRecruitingProcessStatus(process, user);

					model.addAttribute("form", form);
					// The view is read as archive when the application is either CLOSED or
					// RECRUITED.
					model.addAttribute("archive", form.getStatus() == JobApplicationStatus.CLOSED || form.getStatus() == JobApplicationStatus.RECRUITED);
					model.addAttribute("process", process);
					model.addAttribute("statuses", vacancyService.getVacancyStatuses());

					if (process.getActivity() == RecruitingActivity.JOB_OFFER) {
						Table<Vacancy> table = new Table<>();
						// The service fills the table in place, and an empty VacancyFilter applies
						// no narrowing; only the table's items reach the model.
						vacancyService.getAvailableVacanciesTable(new VacancyFilter(), table);
						model.addAttribute("vacancies", table.getItems());
					}

					model.addAttribute("manager", manager);
					// During the applicant-decision activity the reasons offered are
					// NEGATIVE_CANDIDATE decisions; every other activity gets NEGATIVE_ERP.
					List<IdLabel> reasons = decisionService.getDecisions(process.getActivity() == RecruitingActivity.DECISION_APPLICANT ? DecisionType.NEGATIVE_CANDIDATE : DecisionType.NEGATIVE_ERP)
					                                       .stream().map(u -> new IdLabel(u.getId().toString(), u.getText())).collect(Collectors.toList());
					model.addAttribute("reasons", reasons);

				} catch (BPException e) {
					redirectAttributes.addFlashAttribute("flasherror", e.getCode());
					// On this path any lock taken by singleAccess stays in place until it expires
					// or is released through the release endpoint.
					return "redirect:/erm/workflow/applications/list";
				}
				return "erm/workflow/" + path;

			}, process, user, manager);

		} catch (IllegalAccessException e) {
			// The holder can be null if its entry expired after the failed attempt; the message
			// then shows an empty name.
			User currentEditor = processEditLock.currentEditor(id);
			// The process is loaded again here because the one from the try block is out of scope
			// in the catch.
			RecruitingProcess process = processService.get(id);
			String name = "";
			if (currentEditor != null) {
				name = currentEditor.getNameLF();
			}
			redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.already_editing", new Object[]{name}));
			return "redirect:/erm/workflow/applications/edit/" + process.getJobApplication().getId();
		}
	}

	@RequestMapping(value = "/save/{id}", params = "save", method = RequestMethod.POST)
	public String saveRecruitingProcess(@PathVariable Long id, @ModelAttribute("process") RecruitingProcess process, User user) {
		// The stored copy is read by path id so the server-side values can overwrite the
		// form-bound ones.
		RecruitingProcess current = processService.get(id);
		// Take these fields from the stored process, not from the submitted form:
		process.setActivity(current.getActivity());
		process.setManager(current.getManager());
		process.setStartDate(current.getStartDate());
		processService.saveRecruitingProcess(process, user);
		// After saving, the user lands on the application editor, not back in the process editor.
		return "redirect:/erm/workflow/applications/edit/" + process.getJobApplication().getId();
	}

	@RequestMapping(value = "/save/{id}", params = "confirm", method = RequestMethod.POST)
	@ResponseBody
	public Object confirmRecruitingProcess(@ModelAttribute("process") RecruitingProcess process, User user) {
		// Unlike save, confirm looks the process up by the id bound from the form, not from a path
		// variable.
		RecruitingProcess current = processService.get(process.getId());
		// Take these fields from the stored process, not from the submitted form:
		process.setActivity(current.getActivity());
		process.setManager(current.getManager());
		process.setStartDate(current.getStartDate());
		boolean archive = processService.confirmRecruitingProcess(process, user);
		// The reply is a JSON redirect; the service's return value decides between the archive and
		// applications editor for the same application id.
		return JSONUtils.redirect("/erm/workflow/" + (archive ? "archive" : "applications") + "/edit/" + process.getJobApplication().getId());
	}

	@RequestMapping("/{id}/file/{fileId}")
	public String getFile(@PathVariable Long id, @PathVariable String fileId, HttpServletRequest request, RedirectAttributes ra) {
		boolean fileAvailableForDownload = processService.checkProcessFile(id, fileId, false);
		if (fileAvailableForDownload) {
			// Mark the request as forwarded before handing it to the file download
			request.setAttribute("forwarded", true);
			// A forward reuses this same request object, so the attribute set above is visible to
			// the /files handler.
			return "forward:/files/" + fileId + "?download";
		}
		ra.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.access_to_file_denied"));
		return "redirect:/erm/workflow/applications/list";
	}

	@RequestMapping("/{id}/download_documents")
	public void downloadDocuments(@PathVariable Long id, HttpServletResponse response) throws BPException {
		// Headers must be set before anything is written to the output stream, or they may no
		// longer take effect.
		String fileName = FileUtil.prepareFilename("erm.pages.documents", "Documents", ".zip");

		response.setContentType("application/zip");
		response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

		try {
			// The service streams the zip straight into the response body rather than building it
			// in memory here.
			processService.downloadDocuments(id, response.getOutputStream());
		} catch (IOException e) {
			BPException ex = new BPException("DOWNLOAD_ATTACHMENTS_ERROR", "erm.errors.download_documents_error");
			// initCause keeps the original IOException attached to the domain exception for
			// logging.
			ex.initCause(e);
			throw ex;
		}
	}

	@RequestMapping("/{id}/lock.ajax")
	public ResponseEntity<MobileAnswer<Boolean>> prolongLock(@PathVariable("id") long processId, User user) {
		// The edit page polls this endpoint to keep its lock. For the current holder, a successful
		// tryAcquire restarts the one-minute expiry; for anyone else, it returns false without
		// taking over.
		return ResponseEntity.ok(MobileAnswer.success(processEditLock.tryAcquire(processId, user)));
	}

	@RequestMapping("/{id}/release.ajax")
	public ResponseEntity<MobileAnswer<Boolean>> releaseLock(@PathVariable("id") long processId, User user) {
		// The response is true only if the caller held the lock and it was removed.
		return ResponseEntity.ok(MobileAnswer.success(processEditLock.release(processId, user)));
	}

	private <T> T singleAccess(Supplier<T> action, RecruitingProcess process, User executor, boolean manager) throws IllegalAccessException {
		// Locking applies only to managers on a process that is unfinished, not awaiting an
		// answer, and whose application is not CLOSED. Anyone else gets through without a lock.
		// Because && short-circuits, tryAcquire is called only once every other condition holds.
		if (manager
				&& !process.getFinished()
				&& (process.getAnswerPanding() == null || process.getAnswerPanding() == false)
				&& process.getJobApplication().getStatus() != JobApplicationStatus.CLOSED
				&& !processEditLock.tryAcquire(process.getId(), executor)) {
			throw new IllegalAccessException("access_denied");
		}

		return action.get();
	}
}
