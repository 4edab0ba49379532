/*
 * JPA entity for a contract with a description plus per-language names and per-language files,
 * each map keyed by an upper-case language code. getName and getFile look up the given locale's
 * language, or the current locale when passed null or called without arguments. Unlike Decision
 * and Question, a missing language yields null here rather than an empty string.
 */
package bps.module.erm.model.master;

import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.module.admin.model.BPSFile;

import java.util.Locale;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.springframework.context.i18n.LocaleContextHolder;

@Entity
@Table(name = "erm_Contracts")
public class Contract extends DBPermanentEntity {

    /**
     * No initializer, so getName returns null until setNames is called; names are recorded in
     * change logs under the erm.pages.master.names label.
     */
    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "name", length = 8000)
    @CollectionTable(
            name = "erm_ContractNames",
            joinColumns = @JoinColumn(name = "contractId"))
    @BatchSize(size = 5)
    @LoggableField(name = "erm.pages.master.names")
    private Map<String, String> names;

    /**
     * Every operation cascades, so persisting, merging or removing a contract does the same to its
     * BPSFile entries; the link rows live in erm_ContractFiles under the lang key.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @ElementCollection
    @MapKeyColumn(name = "lang")
    @CollectionTable(
            name = "erm_ContractFiles",
            joinColumns = @JoinColumn(name = "contractId"))
    private Map<String, BPSFile> files;

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return getName(null);
    }

    public String getName(Locale locale) {
        if (names != null) {
            Locale loc = locale == null ? LocaleContextHolder.getLocale() : locale;
            return names.get(loc.getLanguage().toUpperCase());
        }
        return null;
    }

    public void setNames(Map<String, String> names) {
        this.names = names;
    }

    public Map<String, String> getNames() {
        return names;
    }

    public BPSFile getFile(Locale locale) {
        if (files != null) {
            Locale loc = locale == null ? LocaleContextHolder.getLocale() : locale;
            return files.get(loc.getLanguage().toUpperCase());
        }

        return null;
    }

    public BPSFile getFile() {
        return getFile(null);
    }

    public Map<String, BPSFile> getFiles() {
        return files;
    }

    public void setFiles(Map<String, BPSFile> files) {
        this.files = files;
    }
}
