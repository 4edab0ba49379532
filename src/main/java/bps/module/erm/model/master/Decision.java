/*
 * JPA entity for a typed decision whose text is kept per language in erm_DecisionTexts, keyed by
 * upper-case language code. getText looks up the given or current locale's language and returns an
 * empty string when that language has no text. getTextShort does the same lookup for a
 * 20-character preview.
 */
package bps.module.erm.model.master;

import bps.core.model.DBPermanentEntity;
import bps.core.util.StringUtils;
import bps.module.erm.constants.DecisionType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Table(name = "erm_Decision")
public class Decision extends DBPermanentEntity {
    /**
     * Stored as the enum constant's name, so renaming a DecisionType constant breaks existing
     * rows.
     */
    @Enumerated(EnumType.STRING)
    private DecisionType type;

    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "decisionText", length = 8000)
    @CollectionTable(
            name = "erm_DecisionTexts",
            joinColumns = @JoinColumn(name = "decision"))
    @BatchSize(size = 5)
    private Map<String, String> texts = new HashMap<>();

    public DecisionType getType() {
        return type;
    }

    public void setType(DecisionType type) {
        this.type = type;
    }

    public Map<String, String> getTexts() {
        return texts;
    }

    public void setTexts(Map<String, String> texts) {
        this.texts = texts;
    }

    public String getText() {
        return getText(null);
    }

    public String getText(Locale locale) {
        // texts starts as an empty map, so null comes back only after setTexts(null); a null
        // locale means the current locale.
        if (texts != null) {
            Locale loc = locale == null ? LocaleContextHolder.getLocale() : locale;
            String title = texts.get(loc.getLanguage().toUpperCase());
            return StringUtils.isEmpty(title) ? "" : title;
        }
        return null;
    }

    public String getTextShort() {
        if (texts != null) {
            Locale loc = LocaleContextHolder.getLocale();
            String title = texts.get(loc.getLanguage().toUpperCase());
            String result = StringUtils.isEmpty(title) ? "" : title;
            // Texts over 20 characters are cut to 20 plus "...", so a 25-character text becomes 23
            // characters.
            return !result.isEmpty() && result.length() > 20 ? result.substring(0, 20) + "..." : result;
        }
        return "";
    }
}
