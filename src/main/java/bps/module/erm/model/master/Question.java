/*
 * JPA entity for a typed question with a code, per-language texts and an ordered list of Answer
 * entities. Its fields are tagged for change logging through DefaultDiffCalculator, with message
 * keys as labels and each answer named by its translationShort value. getText looks up the
 * locale's language in the texts map, and answersJSON holds strings next to the answers without
 * being stored.
 */
package bps.module.erm.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableCollection;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.core.util.StringUtils;
import bps.module.erm.component.DefaultDiffCalculator;
import bps.module.erm.constants.QuestionType;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;
import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Table(name = "erm_Questions")
@Loggable(name = "Question", diffProcessor = DefaultDiffCalculator.class)
public class Question extends DBPermanentEntity {

    @LoggableField(name = "erm.pages.erm.questions.code")
    @Lob
    private String code;

    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "questionText", length = 8000)
    @CollectionTable(
            name = "erm_QuestionsTexts",
            joinColumns = @JoinColumn(name = "question"))
    @BatchSize(size = 5)
    @LoggableField(name = "erm.pages.erm.questions.text")
    private Map<String, String> texts;

    /**
     * Stored as the enum constant's name, like Decision's type.
     */
    @LoggableField(name = "erm.pages.erm.questions.type")
    @Enumerated(EnumType.STRING)
    private QuestionType type;

    /**
     * Loaded sorted by each Answer's n, ascending. Answer.question owns the foreign key, so an
     * answer added here must also have setQuestion called, or the link isn't stored. Removing an
     * answer from the list deletes its row through orphan removal, and every operation cascades.
     */
    @OrderBy("n asc")
    @OneToMany(mappedBy = "question", cascade = CascadeType.ALL, orphanRemoval = true)
    @LoggableCollection(name = "erm.pages.erm.questions.answers", itemNameField = "translationShort")
    private List<Answer> answers;

    /**
     * Not persisted: it holds whatever strings a caller sets and is empty again after reload.
     */
    @Transient
    private List<String> answersJSON;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Map<String, String> getTexts() {
        return texts;
    }

    public String getText() {
        return getText(null);
    }

    public String getText(Locale locale) {
        // texts has no initializer, so null comes back until setTexts is called; after that, a
        // missing language gives an empty string.
        if (texts != null) {
            Locale loc = locale == null ? LocaleContextHolder.getLocale() : locale;
            String title = texts.get(loc.getLanguage().toUpperCase());
            return StringUtils.isEmpty(title) ? "" : title;
        }
        return null;
    }

    public void setTexts(Map<String, String> texts) {
        this.texts = texts;
    }

    public QuestionType getType() {
        return type;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }

    public List<String> getAnswersJSON() {
        return answersJSON;
    }

    public void setAnswersJSON(List<String> answersJSON) {
        this.answersJSON = answersJSON;
    }
}
