/*
 * JPA entity stored in table erm_Settings that holds e-recruiting configuration: company texts, a
 * notification template, the HR positions, locales and locations, vacancy receiver and contact
 * details, the process template and its owner, and the per-network social settings. Most fields
 * carry LoggableField or LoggableCollection labels, and the class is marked Loggable with
 * DefaultDiffCalculator as its diff processor; locales, locations and socialSettings carry no such
 * label. Locales and locations are kept in single comma-joined string columns, and their getters
 * and setters convert to and from lists. The social settings are mapped from the SocialSetting
 * side, which owns the settingsId foreign key.
 */
package bps.module.erm.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableCollection;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBEntity;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.User;
import bps.module.bp.model.Template;
import bps.module.erm.component.DefaultDiffCalculator;
import bps.module.erm.constants.Receiver;
import bps.module.erm.constants.VacancyContact;
import bps.module.org.model.Position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "erm_Settings")
@Loggable(name = "Settings", diffProcessor = DefaultDiffCalculator.class)
public class Settings extends DBEntity {

    /**
     * Lob maps the text to a large-object column rather than a length-limited string column.
     */
    @LoggableField(name = "erm.pages.master.settings.company_name")
    @Lob
    private String eRecruitingCompanyName;

    @LoggableField(name = "erm.pages.master.settings.homepage")
    @Lob
    private String eRecruitingHomepage;

    @OneToOne
    @LoggableField(name = "erm.pages.master.settings.notification_template")
    private NotificationTemplate eRecruitingNotificationTemplate;

    /**
     * Starts false for new instances, but a loaded row or the setter can still leave it null; the
     * getter maps null to false.
     */
    @LoggableField(name = "erm.pages.master.settings.showHeaderSelectors")
    private Boolean eRecruitingShowHeaderSelectors = false;

    /**
     * Positions are linked through the join table erm_HR_Roles. This field keeps deleted
     * positions, and only getHrRoles filters them out.
     */
    @LoggableCollection(name = "erm.pages.master.settings.hrRoles", itemNameField = "code")
    @ManyToMany
    @JoinTable(name = "erm_HR_Roles")
    private List<Position> hrRoles;

    /**
     * Comma-joined list of locale entries; read and written only through getLocales and
     * setLocales.
     */
    private String locales;
    
    /**
     * EnumType.STRING stores the constant's name, so reordering the enum's constants does not
     * change what stored rows mean.
     */
    @LoggableField(name = "erm.pages.master.vacancies.receiver")
    @Enumerated(EnumType.STRING)
    private Receiver receiver;

    @LoggableField(name = "erm.pages.master.vacancies.contact")
    @Enumerated(EnumType.STRING)
    private VacancyContact contact;

    @LoggableField(name = "erm.pages.master.vacancies.contact.name")
    private String contactName;

    @LoggableField(name = "erm.pages.master.vacancies.contact.desc")
    private String contactDesc;

    @LoggableField(name = "erm.pages.master.vacancies.contact.phone")
    private String contactPhone;

    @LoggableField(name = "erm.pages.master.vacancies.contact.email")
    private String contactEmail;

    /**
     * Comma-joined list of locations, handled like locales.
     */
    private String locations;
    
    @OneToOne
    @LoggableField(name = "erm.pages.master.settings.process_template")
    private Template eRecruitingProcessTemplate;
    
    @OneToOne
    @LoggableField(name = "erm.pages.master.settings.user_owner")
    private User eRecruitingProcessOwner;

    /**
     * mappedBy makes SocialSetting.settings the owning side, so a child added here is linked in
     * the database only once its setSettings has been called. orphanRemoval deletes a child row
     * once it is removed from this list.
     */
    @OneToMany(mappedBy = "settings", orphanRemoval = true)
    private List<SocialSetting> socialSettings = new ArrayList<>();

    public String getERecruitingCompanyName() {
        return eRecruitingCompanyName;
    }

    public void setERecruitingCompanyName(String eRecruitingCompanyName) {
        this.eRecruitingCompanyName = eRecruitingCompanyName;
    }

    public String getERecruitingHomepage() {
        return eRecruitingHomepage;
    }

    public void setERecruitingHomepage(String eRecruitingHomepage) {
        this.eRecruitingHomepage = eRecruitingHomepage;
    }

    public NotificationTemplate getERecruitingNotificationTemplate() {
        return eRecruitingNotificationTemplate;
    }

    public void setERecruitingNotificationTemplate(NotificationTemplate eRecruitingNotificationTemplate) {
        this.eRecruitingNotificationTemplate = eRecruitingNotificationTemplate;
    }

    public Boolean getERecruitingShowHeaderSelectors() {
        // Unboxing a null Boolean would throw, so a null value is reported as false instead.
        return eRecruitingShowHeaderSelectors != null && eRecruitingShowHeaderSelectors;
    }

    public void setERecruitingShowHeaderSelectors(Boolean eRecruitingShowHeaderSelectors) {
        this.eRecruitingShowHeaderSelectors = eRecruitingShowHeaderSelectors;
    }

    public List<Position> getHrRoles() {
        // A null list comes back as null and an empty list comes back as the same instance.
        // Otherwise a new list without deleted positions is built, for example [A, B (deleted)]
        // gives [A]. Edits to that new list do not reach the mapped collection.
        if (hrRoles == null || hrRoles.size() == 0)
            return hrRoles;
        return hrRoles.stream().filter(f -> f.isDeleted() == false).collect(Collectors.toList());
    }

    public void setHrRoles(List<Position> hrRoles) {
        this.hrRoles = hrRoles;
    }

    public List<String> getLocales() {
        // A stored "de,en" comes back as ["de", "en"]. The list from Arrays.asList is fixed-size,
        // so callers cannot add to it. A null column gives a new, modifiable empty list.
        return locales != null ? Arrays.asList(locales.split(",")) : new ArrayList<>();
    }

    public void setLocales(List<String> locales) {
        // Entries must not contain commas, because getLocales splits on every comma. For example,
        // ["a,b"] is stored as "a,b" and read back as ["a", "b"]. A null list stores null, which
        // then reads back as an empty list.
        if (locales != null)        
            this.locales = String.join(",", locales);
        else
            this.locales = null;
    }

    public List<String> getLocations() {
        // Same split rule as getLocales: a null column gives an empty modifiable list, and
        // otherwise the result is a fixed-size list split at every comma.
        return locations != null ? Arrays.asList(locations.split(",")) : new ArrayList<>();
    }

    public void setLocations(List<String> locations) {
        // Entries must not contain commas. A null list clears the column.
        if (locations != null)        
            this.locations = String.join(",", locations);
        else
            this.locations = null;
    }

	/**
	 * @return the receiver
	 */
	public Receiver getReceiver() {
		return receiver;
	}

	/**
	 * @param receiver the receiver to set
	 */
	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * @return the contact
	 */
	public VacancyContact getContact() {
		return contact;
	}

	/**
	 * @param contact the contact to set
	 */
	public void setContact(VacancyContact contact) {
		this.contact = contact;
	}

	/**
	 * @return the contactName
	 */
	public String getContactName() {
		return contactName;
	}

	/**
	 * @param contactName the contactName to set
	 */
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	/**
	 * @return the contactDesc
	 */
	public String getContactDesc() {
		return contactDesc;
	}

	/**
	 * @param contactDesc the contactDesc to set
	 */
	public void setContactDesc(String contactDesc) {
		this.contactDesc = contactDesc;
	}

	/**
	 * @return the contactPhone
	 */
	public String getContactPhone() {
		return contactPhone;
	}

	/**
	 * @param contactPhone the contactPhone to set
	 */
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	/**
	 * @return the contactEmail
	 */
	public String getContactEmail() {
		return contactEmail;
	}

	/**
	 * @param contactEmail the contactEmail to set
	 */
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public Template getERecruitingProcessTemplate() {
		return this.eRecruitingProcessTemplate;
	}

	public void setERecruitingProcessTemplate(Template eRecruitingProcessTemplate) {
		this.eRecruitingProcessTemplate = eRecruitingProcessTemplate;
	}
	
	public User getERecruitingProcessOwner() {
		return this.eRecruitingProcessOwner;
	}

	public void setERecruitingProcessOwner(User eRecruitingProcessOwner) {
		this.eRecruitingProcessOwner = eRecruitingProcessOwner;
	}
	

	/**
	 * Derived value with no column of its own: it is null when no process template is set, and
	 * otherwise it is the template's code.
	 */
	public String getERecruitingProcessTemplateCode() {
        return this.eRecruitingProcessTemplate != null ? this.eRecruitingProcessTemplate.getCode() : null;
    }

	public List<SocialSetting> getSocialSettings() {
		// Returns the mapped collection itself, so removing an element here deletes that row
		// through orphanRemoval.
		return this.socialSettings;
	}

	public void setSocialSettings(List<SocialSetting> socialSettings) {
		this.socialSettings = socialSettings;
	}
}
