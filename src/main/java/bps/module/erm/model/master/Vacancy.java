/*
 * Maps a vacancy to its table and to four side tables that hold the per-language title,
 * introduction, responsibility and qualification. The private text() helper resolves any of these
 * maps for one language: it takes the request locale when none is given and returns an empty
 * string when nothing is stored. The remaining fields are scalars, enums stored by name, and
 * references to department, managers, arrival map and questions. TextForm reads title, department,
 * place, address, start and byAgreement from it to fill a text module's tokens.
 */
package bps.module.erm.model.master;

import bps.core.model.DBPermanentEntity;
import bps.core.util.StringUtils;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.User;
import bps.module.erm.constants.Receiver;
import bps.module.erm.constants.VacancyContact;
import bps.module.erm.constants.VacancyStatus;
import bps.module.erm.constants.VacancyType;
import bps.module.org.model.Position;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * A vacancy with per-language title and texts keyed by upper-case language code, its department,
 * managers, contact and publication period.
 */
@Entity
@Table(name = "erm_Vacancies")
public class Vacancy extends DBPermanentEntity {
    private String jobID;

    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Column(name = "title", length = 8000)
    @CollectionTable(
            name = "erm_VacancyTitles",
            joinColumns = @JoinColumn(name = "vacancy"))
    @BatchSize(size = 5)
    private Map<String, String> titles = new HashMap<>();

    /**
     * The three text maps are large values (editor images are inline data URLs), so each is loaded
     * by its own select rather than joined with the others.
     */
    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Lob
    @Column(name = "introduction")
    @CollectionTable(
            name = "erm_VacancyIntroductions",
            joinColumns = @JoinColumn(name = "vacancy"))
    @Fetch(FetchMode.SELECT)
    @BatchSize(size = 5)
    private Map<String, String> introductions = new HashMap<>();

    /**
     * A Boolean, so it may also be null; getIntroduction does not read it and returns the stored
     * text either way.
     */
    private Boolean disableIntroductions;

    /**
     * Read for the request language by getResponsibility.
     */
    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Lob
    @Column(name = "responsibility")
    @CollectionTable(
            name = "erm_VacancyResponsibilities",
            joinColumns = @JoinColumn(name = "vacancy"))
    @Fetch(FetchMode.SELECT)
    @BatchSize(size = 5)
    private Map<String, String> responsibilities = new HashMap<>();

    /**
     * Read for the request language by getQualification.
     */
    @SuppressWarnings("JpaDataSourceORMInspection")
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "lang")
    @Lob
    @Column(name = "qualification")
    @CollectionTable(
            name = "erm_VacancyQualifications",
            joinColumns = @JoinColumn(name = "vacancy"))
    @Fetch(FetchMode.SELECT)
    @BatchSize(size = 5)
    private Map<String, String> qualifications = new HashMap<>();

    /**
     * TextForm uses this position's title as the department token and leaves the token empty when
     * the department or its title is null.
     */
    @ManyToOne
    private Position department;

    /**
     * Stored as the constant's name, so renaming a VacancyType constant leaves existing rows
     * without a match.
     */
    @Enumerated(EnumType.STRING)
    private VacancyType type;

    /**
     * Both workload bounds are Integers and may be null; this class does not relate them to each
     * other.
     */
    private Integer workloadMin;
    private Integer workloadMax;
    /**
     * TextForm passes place on as the location token and address as the address token, null
     * included.
     */
    private String place;
    private String address;
    private String linkToMap;

    /**
     * Saved by the service before the vacancy, so no cascade.
     */
    @OneToOne
    private BPSFile arrivalMap;

    /**
     * TextForm formats this date as the job start only when byAgreement is false; with no date and
     * no agreement the token stays "".
     */
    private Date start;
    /**
     * When true, TextForm writes the localised "by agreement" message as the job start, even if
     * start is set.
     */
    private boolean byAgreement;

    /**
     * Both managers are plain references without cascade, so each User must already be saved.
     */
    @ManyToOne
    private User lineManager;

    @ManyToOne
    private User hrManager;

    /**
     * Like the other enums here, stored by constant name.
     */
    @Enumerated(EnumType.STRING)
    private Receiver receiver;

    @Enumerated(EnumType.STRING)
    private VacancyStatus status;

    /**
     * Stored together with validFrom and validTo; nothing in this class checks or combines the
     * three.
     */
    private boolean always;
    private Date validFrom;
    private Date validTo;

    /**
     * The enum is stored by name; the four contact fields below are free text.
     */
    @Enumerated(EnumType.STRING)
    private VacancyContact contact;

    private String contactName;
    private String contactDesc;
    private String contactPhone;
    private String contactEmail;

    /**
     * Has no initialiser, so a new vacancy returns null here until questions are set. Links go
     * through the join table erm_Vacancy_Questions and load lazily, the default for ManyToMany.
     */
    @ManyToMany
    @JoinTable(name = "erm_Vacancy_Questions")
    private List<Question> questions;

    /**
     * A null locale uses the request locale. A missing or empty text returns "".
     */
    private static String text(Map<String, String> texts, Locale locale) {
        // The maps start as empty HashMaps, but a setter can replace one with null.
        if (texts == null) {
            return "";
        }
        Locale loc = locale == null ? LocaleContextHolder.getLocale() : locale;
        // Only the language part is used and upper-cased: Locale "de_DE" gives "de", then key
        // "DE". The country is ignored, and there is no fallback to another language.
        String text = texts.get(loc.getLanguage().toUpperCase());
        // Both null and "" stored for that language come back as "".
        return StringUtils.isEmpty(text) ? "" : text;
    }

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    /**
     * Returns the mapped map itself, so entries added or removed through it change what is
     * persisted.
     */
    public Map<String, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<String, String> titles) {
        this.titles = titles;
    }

    /**
     * Uses the locale of the current request.
     */
    public String getTitle() {
        return getTitle(null);
    }

    /**
     * TextForm passes the applicant's language here, or the request locale when the applicant has
     * none.
     */
    public String getTitle(Locale locale) {
        return text(titles, locale);
    }

    public Map<String, String> getIntroductions() {
        return introductions;
    }

    public void setIntroductions(Map<String, String> introductions) {
        this.introductions = introductions;
    }

    /**
     * Always the request locale; there is no overload that takes a locale, unlike the title.
     */
    public String getIntroduction() {
        return text(introductions, null);
    }

    public Boolean getDisableIntroductions() {
        return disableIntroductions;
    }

    public void setDisableIntroductions(Boolean disableIntroductions) {
        this.disableIntroductions = disableIntroductions;
    }

    public Map<String, String> getResponsibilities() {
        return responsibilities;
    }

    public void setResponsibilities(Map<String, String> responsibilities) {
        this.responsibilities = responsibilities;
    }

    public String getResponsibility() {
        return text(responsibilities, null);
    }

    public Map<String, String> getQualifications() {
        return qualifications;
    }

    public void setQualifications(Map<String, String> qualifications) {
        this.qualifications = qualifications;
    }

    public String getQualification() {
        return text(qualifications, null);
    }

    public Position getDepartment() {
        return department;
    }

    public void setDepartment(Position department) {
        this.department = department;
    }

    public VacancyType getType() {
        return type;
    }

    public void setType(VacancyType type) {
        this.type = type;
    }

    public Integer getWorkloadMin() {
        return workloadMin;
    }

    public void setWorkloadMin(Integer workloadMin) {
        this.workloadMin = workloadMin;
    }

    public Integer getWorkloadMax() {
        return workloadMax;
    }

    public void setWorkloadMax(Integer workloadMax) {
        this.workloadMax = workloadMax;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLinkToMap() {
        return linkToMap;
    }

    public void setLinkToMap(String linkToMap) {
        this.linkToMap = linkToMap;
    }

    public BPSFile getArrivalMap() {
        return arrivalMap;
    }

    public void setArrivalMap(BPSFile arrivalMap) {
        this.arrivalMap = arrivalMap;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public boolean isByAgreement() {
        return byAgreement;
    }

    public void setByAgreement(boolean byAgreement) {
        this.byAgreement = byAgreement;
    }

    public User getLineManager() {
        return lineManager;
    }

    public void setLineManager(User lineManager) {
        this.lineManager = lineManager;
    }

    public User getHrManager() {
        return hrManager;
    }

    public void setHrManager(User hrManager) {
        this.hrManager = hrManager;
    }

    public Receiver getReceiver() {
        return receiver;
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public VacancyStatus getStatus() {
        return status;
    }

    public void setStatus(VacancyStatus status) {
        this.status = status;
    }

    public boolean isAlways() {
        return always;
    }

    public void setAlways(boolean always) {
        this.always = always;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public VacancyContact getContact() {
        return contact;
    }

    public void setContact(VacancyContact contact) {
        this.contact = contact;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactDesc() {
        return contactDesc;
    }

    public void setContactDesc(String contactDesc) {
        this.contactDesc = contactDesc;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
