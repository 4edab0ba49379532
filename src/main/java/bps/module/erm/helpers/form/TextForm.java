package bps.module.erm.helpers.form;

import bps.core.util.DateUtils;
import bps.core.util.MessageUtils;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.Gender;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.model.master.Vacancy;
import bps.module.erm.model.workflow.ApplicantInfo;
import bps.module.erm.model.workflow.JobApplication;
import bps.module.erm.model.workflow.RecruitingProcess;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Selects a text module (title, communication type, reason, language) and carries the values for
 * its tokens, taken from the applicant and the vacancy. Tokens that are always replaced are never
 * null; link and duration stay null unless known, so their placeholders are kept for later.
 */
public class TextForm {
    private TextModuleTitle title;
    private CommunicationType type;
    /**
     * Kept when a null reason is passed in.
     */
    private Reason reason = Reason.POSITIVE;
    private String lang;
    /**
     * Kept when there is no applicant info. gender() also falls back to MALE.
     */
    private Gender gender = Gender.MALE;
    private String firstName = "";
    private String lastName = "";
    private String position = "";
    private String department = "";
    private String jobStart = "";
    private String location;
    private String address;
    private String link;
    private String duration;

    /**
     * A text without applicant, e.g. for a vacancy or a portal page. lang may be "de" or "de_DE".
     */
    public TextForm(TextModuleTitle title, CommunicationType type, String lang) {
        this.title = title;
        this.type = type;
        // Stored as the upper-case language part: "de_DE" becomes "DE".
        this.lang = language(lang);
    }

    public TextForm(JobApplication app, TextModuleTitle title, CommunicationType type, Reason reason) {
        // Takes the vacancy from the application's position.
        this(app, app.getPosition(), title, type, reason);
    }

    public TextForm(JobApplication app, TextModuleTitle title, CommunicationType type, Reason reason, String link) {
        this(app, title, type, reason);
        this.link = link;
    }

    /**
     * Uses the process's vacancy if one is set (a job offer may name another one), otherwise the
     * application's, and the process's duration.
     */
    public TextForm(RecruitingProcess process, TextModuleTitle title, CommunicationType type, Reason reason) {
        this(process.getJobApplication(), vacancy(process), title, type, reason);
        if (process.getDuration() != null) {
            this.duration = process.getDuration().toString();
        }
    }

    private TextForm(JobApplication app, Vacancy vacancy, TextModuleTitle title, CommunicationType type, Reason reason) {
        this.title = title;
        this.type = type;
        if (reason != null) {
            this.reason = reason;
        }
        // With no application or no applicant info, lang stays null and name and gender keep their
        // defaults.
        ApplicantInfo info = app != null ? app.getApplicantInfo() : null;
        if (info != null) {
            this.lang = language(info.getLocale());
        }
        // new Locale lower-cases the code, so "DE" gives the same locale as "de". Without a
        // language, the request locale is used.
        Locale locale = lang != null ? new Locale(lang) : LocaleContextHolder.getLocale();
        if (info != null) {
            this.gender = gender(info.getGender(), locale);
            this.firstName = info.getFirstName() != null ? info.getFirstName() : "";
            this.lastName = info.getLastName() != null ? info.getLastName() : "";
        }
        if (vacancy != null) {
            // getTitle returns "" for a missing translation, so position never becomes null.
            this.position = vacancy.getTitle(locale);
            if (vacancy.getDepartment() != null && vacancy.getDepartment().getTitle() != null) {
                this.department = vacancy.getDepartment().getTitle();
            }
            this.location = vacancy.getPlace();
            this.address = vacancy.getAddress();
            // byAgreement wins over a start date. With neither, jobStart stays "".
            if (vacancy.isByAgreement()) {
                this.jobStart = MessageUtils.getMessage(locale, "erm.pages.master.vacancies.byAgreement");
            } else if (vacancy.getStart() != null) {
                this.jobStart = DateUtils.formatDate(vacancy.getStart(), false);
            }
        }
    }

    private static Vacancy vacancy(RecruitingProcess process) {
        // A process without an application returns its own vacancy, which may be null.
        if (process.getVacancy() != null || process.getJobApplication() == null) {
            return process.getVacancy();
        }
        return process.getJobApplication().getPosition();
    }

    /**
     * The upper-case language part of a locale code, or null when there is none.
     */
    private static String language(String locale) {
        if (locale == null || locale.trim().isEmpty()) {
            return null;
        }
        // Splits on underscore or hyphen, so "de-CH" and "de_CH" both give "DE".
        return locale.trim().split("[_-]")[0].toUpperCase();
    }

    /**
     * The stored gender is the label shown in the portal, so it is compared with the labels in the
     * applicant's language and in the current one. Anything else counts as MALE.
     */
    private static Gender gender(String label, Locale locale) {
        if (label != null) {
            for (Gender g : Gender.values()) {
                // Keys follow the enum names, e.g. "erm.pages.gender.male", so each new Gender
                // needs that message key in every language.
                String key = "erm.pages.gender." + g.name().toLowerCase();
                // Case and surrounding spaces of the stored label are ignored.
                if (label.trim().equalsIgnoreCase(MessageUtils.getMessage(locale, key))
                        || label.trim().equalsIgnoreCase(MessageUtils.getMessage(LocaleContextHolder.getLocale(), key))) {
                    return g;
                }
            }
        }
        return Gender.MALE;
    }

    public TextModuleTitle getTitle() {
        return title;
    }

    public CommunicationType getType() {
        return type;
    }

    public Reason getReason() {
        return reason;
    }

    public String getLang() {
        return lang;
    }

    public Gender getGender() {
        return gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPosition() {
        return position;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobStart() {
        return jobStart;
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getLink() {
        return link;
    }

    public String getDuration() {
        return duration;
    }
}
