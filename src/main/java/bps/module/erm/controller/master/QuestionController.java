/*
 * Admin pages for questions: a filterable list, add and edit forms, deletion, validated saving,
 * and a JSON endpoint returning a question's text. QuestionService does the loading, listing,
 * saving and deletion, while SettingsService only supplies the locale list for the forms. Saving
 * answers with a response body rather than a view: bean validation runs first, then
 * validateQuestion adds to the same BindingResult, and the result is either a JSON redirect or the
 * collected errors. The QuestionFilter is held in the session until list reset or back completes
 * it.
 */
package bps.module.erm.controller.master;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.Table;
import bps.core.util.JSONUtils;
import bps.core.util.MessageUtils;
import bps.core.util.MobileAnswer;
import bps.module.erm.constants.QuestionType;
import bps.module.erm.helpers.filter.QuestionFilter;
import bps.module.erm.model.master.Question;
import bps.module.erm.service.master.QuestionService;
import bps.module.erm.service.master.SettingsService;

import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Only ERM_ADMIN users may call these handlers. questionFilter survives between requests in the
 * session.
 */
@Controller
@PreAuthorize("hasAnyRole('ERM_ADMIN')")
@RequestMapping("/erm/master/questions")
@SessionAttributes(value = {"questionFilter"})
public class QuestionController {

    @Autowired
    private QuestionService questionService;

    @Autowired
    private SettingsService settingsService;

    // Invoked only when the session holds no questionFilter yet.
    @ModelAttribute(value = "questionFilter")
    public QuestionFilter filter() {
        return new QuestionFilter();
    }

    @RequestMapping(value = "/list")
    public String list(@SessionAttribute(value = "table_questions") @DefaultOrder(order = "id", asc = false, name = "erm_questions") Table<Question> table,
                       @ModelAttribute(value = "questionFilter") QuestionFilter filter,
                       Model model) {
        // Fills the session-backed table with the questions matching the filter. The table is
        // declared with a default order of id and asc false.
        questionService.setQuestionsTable(table, filter);
        model.addAttribute("types", questionService.getQuestionTypes());
        return "erm/master/questions/list";
    }

    @RequestMapping(value = "/list", params = "reset")
    public String list_reset(SessionStatus status) {
        status.setComplete();
        return "redirect:/erm/master/questions/list";
    }

    @RequestMapping(value = {"/add"})
    public String add(Model model) {
        model.addAttribute("question", new Question());
        model.addAttribute("types", questionService.getQuestionTypes());
        model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
        // The request locale, upper-cased, becomes the default language; for example, en_US gives
        // EN_US.
        model.addAttribute("defaultLang", LocaleContextHolder.getLocale().toString().toUpperCase());
        return "erm/master/questions/add";
    }

    // No HTTP method is given here, so a POST to this path without save or back also lands on this
    // handler. POSTs with those parameters go to their more specific mappings.
    @RequestMapping(value = "/edit/{id}")
    public String edit(@PathVariable Long id, RedirectAttributes redirectAttributes, Model model) {

        // A null question gives a flash error and a redirect back to the list.
        Question question = questionService.getQuestion(id);
        if (question != null) {
            model.addAttribute("question", question);
            model.addAttribute("types", questionService.getQuestionTypes());
            model.addAttribute("langs", settingsService.getModuleSettings().getLocales());
            model.addAttribute("defaultLang", LocaleContextHolder.getLocale().toString().toUpperCase());
            return "erm/master/questions/edit";
        } else {
            redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.question_not_found"));
            return "redirect:/erm/master/questions/list";
        }
    }

    @RequestMapping(value = "/delete/{id}", method = RequestMethod.POST)
    public String delete(@PathVariable Long id, RedirectAttributes redirectAttributes) {
        // The lookup guards delete, so an unknown id yields a flash error instead of a service
        // call.
        Question question = questionService.getQuestion(id);
        if (question != null) {
            questionService.delete(id);
            return "redirect:/erm/master/questions/list";
        } else {
            redirectAttributes.addFlashAttribute("flasherror", MessageUtils.getMessage("erm.errors.question_not_found"));
            return "redirect:/erm/master/questions/list";
        }
    }

    @RequestMapping(value = {"/add", "/edit/{id}"}, params = "save", method = RequestMethod.POST)
    @ResponseBody
    public Object save(@Valid @ModelAttribute Question question, BindingResult bindingResult) {
        // The custom checks run after @Valid bean validation and write into the same
        // BindingResult, so all errors are reported together.
        validateQuestion(question, bindingResult);
        if (!bindingResult.hasErrors()) {
            questionService.saveQuestion(question);
            // On success the body is a JSON redirect instruction to the list.
            return JSONUtils.redirect("erm/master/questions/list");
        } else {
            // JSONUtils.jsonResponse builds the error body from the BindingResult with erm as its
            // second argument. Nothing is saved on this path.
            return JSONUtils.jsonResponse(bindingResult, "erm");
        }
    }

    @RequestMapping(value = {"/add", "/edit/{id}"}, params = "back", method = RequestMethod.POST)
    public String back(SessionStatus status) {
        // Leaving the form also ends the session filter, so the list reopens unfiltered.
        status.setComplete();
        return "redirect:/erm/master/questions/list";
    }

    @RequestMapping(value = "/view/{id}/text.json")
    public ResponseEntity<MobileAnswer<String>> questionText(@PathVariable Long id) {
        // Starts empty so that an unknown id still returns a success answer carrying an empty
        // string.
        String text = "";
        Question question = questionService.getQuestion(id);
        if (question != null) {
            text = question.getText();
        }
        // The answer is always wrapped by MobileAnswer.success, even when the question is missing.
        return ResponseEntity.ok(MobileAnswer.success(text));
    }

    // Records field errors instead of throwing, so save can report them alongside the bean
    // validation errors.
    private void validateQuestion(Question question, BindingResult bindingResult) {
        // A code that is null, empty or whitespace only, such as "  ", is rejected on the code
        // field.
        if (question.getCode() == null || question.getCode().trim().length() == 0) {
            bindingResult.rejectValue("code", "erm.errors.code_is_empty");
        }
        // Question types other than text and date need a list of answers
        if (!question.getType().equals(QuestionType.TEXT)
                && !question.getType().equals(QuestionType.DATE)) {
            // CollectionUtils.isEmpty treats both null and an empty collection as empty. The error
            // is attached to the type field, not to the answers.
            if (CollectionUtils.isEmpty(question.getAnswersJSON())) {
                bindingResult.rejectValue("type", "erm.errors.answer_list_empty");
            }
        }
    }
}
