/*
 * Criteria holder for text module queries on top of DBEntityFilter, narrowing by communication
 * type, title, reason and a standard flag. Every field starts null, and the class has only
 * accessors.
 */
package bps.module.erm.helpers.filter;

import bps.core.repository.filter.DBEntityFilter;
import bps.module.erm.constants.CommunicationType;
import bps.module.erm.constants.Reason;
import bps.module.erm.constants.TextModuleTitle;
import bps.module.erm.model.master.TextModule;

/**
 * Filter for text modules
 */
public class TextModuleFilter extends DBEntityFilter<TextModule> {

	private CommunicationType communicationType;
	private TextModuleTitle title;
	private Reason reason;
	/**
	 * A boxed Boolean, so the filter can carry null as well as true or false.
	 */
	private Boolean standard;
	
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

	public Boolean getStandard() {
		return standard;
	}

	public void setStandard(Boolean standard) {
		this.standard = standard;
	}
}
