/*
 * Declares the text-module operations: table listing by filter, saving and deleting on behalf of a
 * user, and loading by id. It also covers building text from a TextForm, listing tokens, replacing
 * tokens in a string from a map, and producing PDF bytes.
 */
package bps.module.erm.service.master;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.erm.constants.TextModuleToken;
import bps.module.erm.helpers.filter.TextModuleFilter;
import bps.module.erm.helpers.form.TextForm;
import bps.module.erm.model.master.TextModule;

import java.util.List;
import java.util.Map;

public interface TextModuleService {

	void fillTable(Table<TextModule> table, TextModuleFilter filter);

	/**
	 * Save declares the checked BPException, which callers must handle; delete declares none.
	 */
	void save(TextModule textModule, User user) throws BPException;

	void delete(Long id, User user);

	TextModule get(Long id);

	String getText(TextForm textForm);

	/**
	 * Variant of getText that takes the count-th of the matching text modules, counting round.
	 */
	String getText(TextForm textForm, int count);

	List<TextModule> getPredefinedTextModules();

	String[] getTokens();

	TextModuleToken[] getTextModuleTokens();

	String replaceTokens(String value, Map<String, String> replacements);

	byte[] getPdf();
}
