/*
 * Serves Decision entities through CommonRepository: a table listing filtered by search text and
 * type, saving, loading by id, deleting, and listing all non-deleted decisions of one type. The
 * type choices come from the DecisionType enum, with labels taken from message keys.
 */
package bps.module.erm.service.master;

import static bps.core.repository.common.Condition.anywhere;
import static bps.core.repository.common.Condition.equal;

import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.core.repository.common.Filter;
import bps.core.repository.common.Join;
import bps.core.util.IdLabel;
import bps.core.util.MessageUtils;
import bps.module.erm.constants.DecisionType;
import bps.module.erm.helpers.filter.DecisionFilter;
import bps.module.erm.model.master.Decision;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class DecisionServiceImpl implements DecisionService {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private CommonRepository commonRepository;

	@Override
	public void setDecisionsTable(Table<Decision> table, DecisionFilter filter) {
		// The locale's language is upper-cased, e.g. de becomes DE, and only the text entry
		// indexed by it is joined, so the search matches only the text in the current language.
		String lang = LocaleContextHolder.getLocale().getLanguage().toUpperCase();
		commonRepository.list(Decision.class, table,
				new Filter().join(Join.joinInner("texts", "text")
						.on(equal("index(text)", lang)))
						.where(
					anywhere("text", filter.getSearch()).ifNotEmpty(),
					equal("type", filter.getType()).ifNotEmpty(),
					equal("deleted", false)));
	}

	@Override
	public void delete(long id) {
		commonRepository.delete(Decision.class, id);
	}

	@Override
	public List<IdLabel> getDecisionTypes() {
		List<IdLabel> types = new ArrayList<>();
		for (DecisionType type : DecisionType.values()) {
			// The id is the enum constant name, and the label is the message under
			// erm.pages.master.decisions.type followed by that name.
			types.add(new IdLabel(type.name(), MessageUtils.getMessage("erm.pages.master.decisions.type." + type.name())));
		}
		return types;
	}

	@Override
	public void saveDecision(Decision src) {
		commonRepository.save(src);
	}

	@Override
	public Decision getDecision(Long id) {
		// Loads the decision through the repository's stateful getter.
		return commonRepository.getStateful(Decision.class, id);
	}

	@Override
	public List<Decision> getDecisions(DecisionType type) {
		// Returns only non-deleted decisions whose type equals the given one.
		return commonRepository.all(Decision.class, new Filter().where(equal("deleted", false),
				equal("type", type)));
	}
}
