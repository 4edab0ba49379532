/*
 * JPA entity in table erm_TextModules holding message texts in a male and a female variant, each
 * kept per language, plus a communication type, a title, a reason and a standard flag. Each text
 * map is an element collection in its own table, keyed by the lang column and joined on
 * textModuleId. Both maps load eagerly, and each text can be up to 8000 characters. The fields
 * carry LoggableField labels for the DefaultDiffCalculator declared on the class.
 */
package bps.module.erm.model.master;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBPermanentEntity;
import bps.module.erm.component.DefaultDiffCalculator;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.TextModuleTitle;

import java.util.HashMap;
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

@Entity
@Table(name = "erm_TextModules")
@Loggable(name ="TextModule", diffProcessor = DefaultDiffCalculator.class)
public class TextModule extends DBPermanentEntity {

	/**
	 * Loading is EAGER, so the texts are read whenever a module is loaded. BatchSize 5 lets
	 * Hibernate fetch the collections of up to five modules in one query, instead of running one
	 * query per module.
	 */
	@LoggableField(name = "erm.pages.master.textModule.maleText")
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyColumn(name = "lang")
	@Column(name = "text", length = 8000)
	@BatchSize(size = 5)
	@CollectionTable(name = "erm_TextModule_MaleTexts", joinColumns = @JoinColumn(name = "textModuleId"))
	private Map<String, String> maleTexts = new HashMap<>();

	/**
	 * The female texts use the same mapping in a separate table, so the two maps can hold
	 * different sets of languages.
	 */
	@LoggableField(name = "erm.pages.master.textModule.femaleText")
	@ElementCollection(fetch = FetchType.EAGER)
	@MapKeyColumn(name = "lang")
	@Column(name = "text", length = 8000)
	@BatchSize(size = 5)
	@CollectionTable(name = "erm_TextModule_FemaleTexts", joinColumns = @JoinColumn(name = "textModuleId"))
	private Map<String, String> femaleTexts = new HashMap<>();

	/**
	 * New modules default to EMAIL, and the value is stored by constant name.
	 */
	@LoggableField(name = "erm.pages.master.textModule.communicationType")
	@Enumerated(EnumType.STRING)
	private CommunicationType communicationType = CommunicationType.EMAIL;

	@LoggableField(name = "erm.pages.master.textModule.title")
	@Enumerated(EnumType.STRING)
	private TextModuleTitle title;

	@LoggableField(name = "erm.pages.master.textModule.reason")
	@Enumerated(EnumType.STRING)
	private Reason reason;

	/**
	 * This is a primitive boolean, so it is never null, and new modules start as standard texts.
	 */
	@LoggableField(name = "erm.pages.master.textModule.standardText")
	private boolean standard = true;

	public Map<String, String> getMaleTexts() {
		// Returns the mapped collection itself, so adding or removing entries changes the
		// persisted texts once the entity is flushed.
		return maleTexts;
	}

	public void setMaleTexts(Map<String, String> maleTexts) {
		this.maleTexts = maleTexts;
	}
	
	public Map<String, String> getFemaleTexts() {
		return femaleTexts;
	}

	public void setFemaleTexts(Map<String, String> femaleTexts) {
		this.femaleTexts = femaleTexts;
	}	

	public CommunicationType getCommunicationType() {
		return communicationType;
	}

	public void setCommunicationType(CommunicationType communicationType) {
		this.communicationType = communicationType;
	}

	public TextModuleTitle getTitle() {
		return title;
	}

	public void setTitle(TextModuleTitle title) {
		this.title = title;
	}

	public Reason getReason() {
		return reason;
	}

	public void setReason(Reason reason) {
		this.reason = reason;
	}

	public boolean isStandard() {
		return standard;
	}

	public void setStandard(boolean standard) {
		this.standard = standard;
	}
}
