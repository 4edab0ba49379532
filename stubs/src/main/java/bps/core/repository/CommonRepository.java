// Stand-in for the host platform (bps.core): the generic repository every module uses.
package bps.core.repository;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;
import javax.persistence.Query;

import org.hibernate.Hibernate;
import org.springframework.beans.BeanUtils;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ReflectionUtils;

import bps.core.annotation.loggable.Loggable;
import bps.core.annotation.loggable.LoggableCollection;
import bps.core.annotation.loggable.LoggableField;
import bps.core.model.DBEntity;
import bps.core.model.DBPermanentEntity;
import bps.core.repository.common.Filter;
import bps.core.repository.log.ChangeLog;
import bps.core.repository.log.FieldDiff;
import bps.core.repository.log.FieldDiffCalculator;
import bps.module.admin.model.User;

/**
 * Loads entities with JPQL built from a Filter, saves and deletes them, and writes the change log
 * of @Loggable entities. Fetch names are dotted getter paths initialised after loading.
 */
@Repository
@Transactional
public class CommonRepository {

	@PersistenceContext
	private EntityManager em;

	@PersistenceUnit
	private EntityManagerFactory emf;

	public <T> List<T> all(Class<T> type) {
		return all(type, new Filter());
	}

	public <T> List<T> all(Class<T> type, Filter filter, String... fetch) {
		return initialise(query(type, filter, null, true, 0, 0), fetch);
	}

	/** Ordered by a comma-separated list of paths. */
	public <T> List<T> all(Class<T> type, Filter filter, String orderBy, boolean asc) {
		return query(type, filter, orderBy, asc, 0, 0);
	}

	/** At most max rows from row first (0-based). */
	public <T> List<T> all(Class<T> type, Filter filter, String orderBy, boolean asc, int first, int max) {
		return query(type, filter, orderBy, asc, first, max);
	}

	/** The first match, or null. */
	public <T> T find(Class<T> type, Filter filter, String... fetch) {
		List<T> items = initialise(query(type, filter, null, true, 0, 1), fetch);
		return items.isEmpty() ? null : items.get(0);
	}

	public <T> T get(Class<T> type, Long id) {
		return id == null ? null : em.find(type, id);
	}

	public <T> T getStateful(Class<T> type, Long id, String... fetch) {
		T entity = get(type, id);
		if (entity != null) {
			initialise(Collections.singletonList(entity), fetch);
		}
		return entity;
	}

	/** Fills the table's total and the items of its page, in its order. */
	public <T> void list(Class<T> type, Table<T> table, Filter filter, String... fetch) {
		Map<String, Object> params = new HashMap<>();
		Query count = em.createQuery(filter.toJpql(type, true, null, true, params));
		params.forEach(count::setParameter);
		table.setTotal(((Number) count.getSingleResult()).longValue());
		table.setPage(Math.max(1, Math.min(table.getPage(), table.getPages())));
		int size = table.getSize();
		int first = size > 0 ? (table.getPage() - 1) * size : 0;
		table.setItems(initialise(query(type, filter, table.getOrder(), table.isAsc(), first, size), fetch));
	}

	/** Saves; a @Loggable entity is logged as saved by the logged-in user (none outside a request). */
	public <T> T save(T entity) {
		if (Hibernate.unproxy(entity).getClass().isAnnotationPresent(Loggable.class)) {
			return save(entity, currentUser());
		}
		return store(entity);
	}

	/** The logged-in user, or null when anonymous or outside a request. */
	public User currentUser() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth == null || auth instanceof AnonymousAuthenticationToken) {
			return null;
		}
		return em.createQuery("select u from User u where u.login = :login", User.class)
				.setParameter("login", auth.getName()).getResultList().stream().findFirst().orElse(null);
	}

	/** Persists a new entity (which so gets its id) or merges an existing one. */
	private <T> T store(T entity) {
		if (emf.getPersistenceUnitUtil().getIdentifier(entity) == null) {
			em.persist(entity);
			return entity;
		}
		return em.merge(entity);
	}

	public <T> void saveBulk(List<T> entities) {
		entities.forEach(this::save);
	}

	/** Saves and logs the changed @LoggableField and @LoggableCollection fields of a @Loggable entity. */
	public <T> T save(T entity, User user) {
		Object target = Hibernate.unproxy(entity);
		Loggable loggable = target.getClass().getAnnotation(Loggable.class);
		if (loggable == null) {
			return store(entity);
		}
		List<Field> fields = new ArrayList<>();
		ReflectionUtils.doWithFields(target.getClass(), fields::add,
				f -> f.isAnnotationPresent(LoggableField.class) || f.isAnnotationPresent(LoggableCollection.class));
		Map<Field, Object> before = stored(target.getClass(), emf.getPersistenceUnitUtil().getIdentifier(target), fields);
		T saved = store(entity);
		Long id = (Long) emf.getPersistenceUnitUtil().getIdentifier(saved);
		FieldDiffCalculator calculator = BeanUtils.instantiateClass(loggable.diffProcessor());
		for (Field field : fields) {
			LoggableCollection collection = field.getAnnotation(LoggableCollection.class);
			Object oldValue = before.containsKey(field) || collection == null ? before.get(field) : Collections.emptyList();
			Object newValue = logged(field, target);
			List<? extends FieldDiff> diffs;
			if (collection != null) {
				diffs = Objects.equals(oldValue, newValue) ? null
						: Collections.singletonList(new FieldDiff(text(oldValue), text(newValue)));
			} else {
				diffs = calculator.diff(field.getName(), oldValue, newValue);
				if (diffs == null && !Objects.equals(oldValue, newValue)) {
					diffs = Collections.singletonList(new FieldDiff(text(oldValue), text(newValue)));
				}
			}
			String name = collection != null ? collection.name() : field.getAnnotation(LoggableField.class).name();
			if (diffs != null) {
				for (FieldDiff diff : diffs) {
					em.persist(new ChangeLog(loggable.name(), id, name, cut(diff.getOldValue()), cut(diff.getNewValue()), user));
				}
			}
		}
		return saved;
	}

	public <T> void delete(Class<T> type, Long id) {
		T entity = get(type, id);
		if (entity != null) {
			delete(entity);
		}
	}

	/** Marks a DBPermanentEntity deleted; removes any other entity. */
	public <T> void delete(T entity) {
		if (entity instanceof DBPermanentEntity) {
			((DBPermanentEntity) entity).setDeleted(true);
			em.merge(entity);
		} else {
			em.remove(em.contains(entity) ? entity : em.merge(entity));
		}
	}

	/** Deletes; for a @Loggable class also logs the deletion (field "deleted", "false" to "true"). */
	public <T> void delete(Class<T> type, Long id, User user) {
		T entity = get(type, id);
		Loggable loggable = type.getAnnotation(Loggable.class);
		if (entity != null) {
			delete(entity);
			if (loggable != null) {
				em.persist(new ChangeLog(loggable.name(), id, "deleted", "false", "true", user));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<T> type, Filter filter, String order, boolean asc, int first, int max) {
		Map<String, Object> params = new HashMap<>();
		Query query = em.createQuery(filter.toJpql(type, false, order, asc, params));
		params.forEach(query::setParameter);
		query.setFirstResult(first);
		if (max > 0) {
			query.setMaxResults(max);
		}
		List<T> items = new ArrayList<>();
		for (Object row : query.getResultList()) {
			T item = (T) (row instanceof Object[] ? ((Object[]) row)[0] : row);
			if (!items.contains(item)) {
				items.add(item);
			}
		}
		return items;
	}

	/** Initialises each dotted fetch path of the entities, reading every step through its getter. */
	private <T> List<T> initialise(List<T> entities, String... fetch) {
		for (String path : fetch) {
			Collection<?> current = entities;
			for (String name : path.split("\\.")) {
				List<Object> next = new ArrayList<>();
				for (Object item : current) {
					Object value = read(item, name);
					Hibernate.initialize(value);
					if (value instanceof Map) {
						next.addAll(((Map<?, ?>) value).values());
					} else if (value instanceof Collection) {
						next.addAll((Collection<?>) value);
					} else if (value != null) {
						next.add(value);
					}
				}
				current = next;
			}
		}
		return entities;
	}

	private static Object read(Object target, String name) {
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Method getter = ReflectionUtils.findMethod(target.getClass(), "get" + suffix);
		if (getter == null) {
			getter = ReflectionUtils.findMethod(target.getClass(), "is" + suffix);
		}
		if (getter == null) {
			throw new IllegalArgumentException("No getter for " + name + " in " + target.getClass().getName());
		}
		return ReflectionUtils.invokeMethod(getter, target);
	}

	/** The logged values of the stored entity, read in a separate EntityManager before the merge. */
	private Map<Field, Object> stored(Class<?> type, Object id, List<Field> fields) {
		Map<Field, Object> values = new HashMap<>();
		if (id == null) {
			return values;
		}
		EntityManager other = emf.createEntityManager();
		try {
			Object stored = other.find(type, id);
			if (stored != null) {
				for (Field field : fields) {
					values.put(field, logged(field, stored));
				}
			}
		} finally {
			other.close();
		}
		return values;
	}

	/** A field's value as compared: a collection's item names, a copy of a map or list, or the value. */
	private static Object logged(Field field, Object entity) {
		ReflectionUtils.makeAccessible(field);
		Object value = ReflectionUtils.getField(field, entity);
		LoggableCollection collection = field.getAnnotation(LoggableCollection.class);
		if (collection != null) {
			List<Object> names = new ArrayList<>();
			if (value != null) {
				for (Object item : (Collection<?>) value) {
					names.add(read(item, collection.itemNameField()));
				}
			}
			return names;
		}
		if (value instanceof Map) {
			return new HashMap<>((Map<?, ?>) value);
		}
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		return Hibernate.unproxy(value);
	}

	private static String text(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof DBEntity ? String.valueOf(((DBEntity) value).getId()) : String.valueOf(value);
	}

	private static String cut(String value) {
		return value != null && value.length() > 1000 ? value.substring(0, 1000) : value;
	}
}
