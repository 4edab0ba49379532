/*
 * Declares the contract operations: filling a table from a search filter, and saving a contract on
 * behalf of a user.
 */
package bps.module.erm.service.master;

import bps.core.repository.Table;
import bps.core.util.BPException;
import bps.module.admin.model.User;
import bps.module.erm.helpers.filter.ContractFilter;
import bps.module.erm.model.master.Contract;

public interface ContractService {

	void list(Table<Contract> table, ContractFilter filter);

	void save(Contract document, User user) throws BPException;
}
