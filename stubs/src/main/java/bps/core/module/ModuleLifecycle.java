// Stand-in for the host platform (bps.core): starts and closes the modules and polls the timer listeners.
package bps.core.module;

import bps.module.admin.model.Right;

import java.util.List;

import javax.annotation.PreDestroy;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * At start-up stores each module's rights (if missing), logs its dependencies and calls onStart;
 * onClose at shut-down; every TimerListener is asked once a minute whether it is its time.
 */
@Component
@Order(1)
public class ModuleLifecycle implements ApplicationRunner {

	private static final Logger LOG = LoggerFactory.getLogger(ModuleLifecycle.class);

	@Autowired
	private List<Module> modules;
	@Autowired(required = false)
	private List<TimerListener> timerListeners = List.of();
	@Autowired
	private TransactionTemplate transactionTemplate;
	@PersistenceContext
	private EntityManager em;

	@Override
	public void run(ApplicationArguments args) {
		for (Module module : modules) {
			transactionTemplate.executeWithoutResult(status -> {
				for (Right right : module.getRights()) {
					boolean missing = em.createQuery("select r from Right r where r.name = :name", Right.class)
							.setParameter("name", right.getName()).getResultList().isEmpty();
					if (missing) {
						em.persist(right);
					}
				}
			});
			for (Dependency dependency : module.getDependencies()) {
				LOG.info("Module {} {} depends on {} {}", module.getId(), module.getVersion(),
						dependency.getModuleId(), dependency.getVersion());
			}
			module.onStart();
			LOG.info("Module {} started", module.getId());
		}
	}

	@PreDestroy
	public void close() {
		modules.forEach(Module::onClose);
	}

	@Scheduled(initialDelay = 60000, fixedDelay = 60000)
	public void pollTimers() {
		long now = System.currentTimeMillis();
		for (TimerListener listener : timerListeners) {
			try {
				if (listener.isTime(now)) {
					listener.onTimer(now);
				}
			} catch (RuntimeException ex) {
				LOG.error("Timer listener " + listener.getListenerName() + " failed", ex);
			}
		}
	}
}
