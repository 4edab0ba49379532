// Stand-in for the host platform (bps.core): lists the selectable (non-deleted) rows of an entity class.
package bps.core.component;

import bps.core.model.DBPermanentEntity;
import bps.core.repository.CommonRepository;
import bps.core.repository.common.Condition;
import bps.core.repository.common.Filter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UniversalFieldTransformer {

	@Autowired
	private CommonRepository commonRepository;

	public <T> List<T> getLabels(Class<T> entityClass) {
		if (DBPermanentEntity.class.isAssignableFrom(entityClass)) {
			return commonRepository.all(entityClass, new Filter().where(Condition.equal("deleted", false)));
		}
		return commonRepository.all(entityClass);
	}
}
