/*
 * JPA entity for one answer option of a Question, with per-language texts in
 * erm_AnswersTranslations keyed by upper-case language code. The getTranslation variants look up
 * that map for an explicit or current locale, and getTranslationShort supplies the label that
 * Question's change log uses for each answer. Several getters are hidden from JSON, and
 * convertToJSON serializes a copy holding only id and translations.
 */
package bps.module.erm.model.master;

import bps.core.model.DBEntity;
import bps.core.util.StringUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Table(name = "erm_Answers")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer extends DBEntity {
    @ManyToOne
    private Question question;

    private Boolean checked;

    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "questionText", length = 8000)
    @CollectionTable(
            name = "erm_AnswersTranslations",
            joinColumns = @JoinColumn(name = "answer"))
    @BatchSize(size = 5)
    private Map<String, String> translations = new HashMap<>();

    @Lob
    private String text;

    private Integer n;

    @JsonIgnore
    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    /**
     * Hidden from JSON so that serializing a Question's answers doesn't follow this back-reference
     * into the Question again.
     */
    @JsonIgnore
    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public Map<String, String> getTranslations() {
        return translations;
    }

    public void setTranslations(Map<String, String> translations) {
        this.translations = translations;
    }

    @JsonIgnore
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @JsonIgnore
    public String getTranslation() {
        return getTranslation(LocaleContextHolder.getLocale());
    }

    /**
     * Upper-cases the string as given, so "de" finds key "DE". A missing or empty entry gives "",
     * while a null map or null locale gives null.
     */
    @JsonIgnore
    public String getTranslation(String locale) {
        if (translations != null && locale != null) {
            String title = translations.get(locale.toUpperCase());
            return StringUtils.isEmpty(title) ? "" : title;
        }
        return null;
    }

    @JsonIgnore
    public String getTranslation(Locale locale) {
        if (translations != null) {
            // A null locale falls back to the current locale, and only the language part is used,
            // so Locale.GERMANY looks up "DE".
            Locale loc = locale == null ? LocaleContextHolder.getLocale() : locale;
            String title = translations.get(loc.getLanguage().toUpperCase());
            return StringUtils.isEmpty(title) ? "" : title;
        }
        return null;
    }

    @JsonIgnore
    public String getTranslationShort() {
        if (translations != null) {
            Locale loc = LocaleContextHolder.getLocale();
            String title = translations.get(loc.getLanguage().toUpperCase());
            String result = StringUtils.isEmpty(title) ? "" : title;
            // Texts over 255 characters are cut to 250 plus "...", so a 300-character text becomes
            // 253 characters, while one of exactly 255 stays whole.
            return !result.isEmpty() && result.length() > 255 ? result.substring(0, 250) + "..." : result;
        }
        return "";
    }

    public Integer getN() {
        return n;
    }

    public void setN(Integer n) {
        this.n = n;
    }

    public String convertToJSON() {
        try {
            // The copy gets the same map instance, not a copy of it, and leaves checked, text and
            // question unset, so n serializes as null.
            Answer answer = new Answer();
            answer.setId(id);
            answer.setTranslations(translations);

            ObjectMapper mapper = new ObjectMapper();
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(answer);
        } catch (Exception ex) {
            // On any serialization failure, a hand-built string with the id and an empty
            // translations object is returned instead.
            return "{\"id\":" + id + ", \"translations\":{}}";
        }
    }
}
