/*
 * Declares the decision operations: filling a table from a filter, listing decision types as
 * id/label pairs, and saving, loading, deleting and listing decisions by type.
 */
package bps.module.erm.service.master;

import bps.core.repository.Table;
import bps.core.util.IdLabel;
import bps.module.erm.constants.DecisionType;
import bps.module.erm.helpers.filter.DecisionFilter;
import bps.module.erm.model.master.Decision;

import java.util.List;

public interface DecisionService {

	void setDecisionsTable(Table<Decision> table, DecisionFilter filter);

	List<IdLabel> getDecisionTypes();

	void saveDecision(Decision decision);

	Decision getDecision(Long id);

	void delete(long id);

	List<Decision> getDecisions(DecisionType type);
}
