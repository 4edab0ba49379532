// Stand-in for the host platform: the stand-in's demo data (users, org positions, templates), stored once the modules started.
package bps;

import bps.module.admin.constants.NotificationTypes;
import bps.module.admin.model.NotificationTemplate;
import bps.module.admin.model.NotificationTemplateTranslation;
import bps.module.admin.model.Right;
import bps.module.admin.model.User;
import bps.module.bp.model.Template;
import bps.module.org.model.Position;
import bps.module.org.model.UserPosition;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Users admin/admin (ERM_ADMIN), hr/hr and manager/manager (ERM_MANAGER); the department "Sales"
 * (level 30) whose line manager is the role "Head of Sales" (level 10) held by manager; the role
 * "HR" (level 20) held by hr; a notification template with EN and DE texts; a process template.
 * Runs after the module lifecycle, which stores the rights.
 */
@Component
@Order(2)
public class SeedData implements ApplicationRunner {

	@PersistenceContext
	private EntityManager em;

	@Override
	@Transactional
	public void run(ApplicationArguments args) {
		if (!em.createQuery("select u from User u", User.class).getResultList().isEmpty()) {
			return;
		}
		User admin = user("admin", "Anna", "Admin", "ERM_ADMIN");
		User hr = user("hr", "Hanna", "Human", "ERM_MANAGER");
		User manager = user("manager", "Max", "Manager", "ERM_MANAGER");

		Position department = position("Sales", "SALES", 30, null);
		Position head = position("Head of Sales", "SALES_HEAD", 10, department);
		department.setLineManager(head);
		userPosition(manager, head);
		userPosition(hr, position("HR", "HR", 20, null));

		NotificationTemplate notification = new NotificationTemplate();
		notification.setName("eRecruiting notification");
		notification.setTranslations(new ArrayList<>(List.of(
				translation("EN", "There is news in eRecruiting."),
				translation("DE", "Es gibt Neuigkeiten im eRecruiting."))));
		em.persist(notification);

		Template template = new Template();
		template.setCode("ERM_ONBOARDING");
		template.setName("Onboarding");
		template.setVersion(1);
		em.persist(template);
	}

	private User user(String login, String firstName, String lastName, String right) {
		User user = new User();
		user.setLogin(login);
		user.setPassword(login);
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setAcronym(login.substring(0, 2).toUpperCase());
		user.setEmail(login + "@example.com");
		user.setPhone("+49 30 1234567");
		user.setLang("en");
		user.addRight(em.createQuery("select r from Right r where r.name = :name", Right.class)
				.setParameter("name", right).getSingleResult());
		em.persist(user);
		return user;
	}

	private Position position(String title, String code, int level, Position parent) {
		Position position = new Position();
		position.setTitle(title);
		position.setCode(code);
		position.setLevel(level);
		position.setParent(parent);
		em.persist(position);
		return position;
	}

	private void userPosition(User user, Position position) {
		UserPosition userPosition = new UserPosition();
		userPosition.setUser(user);
		userPosition.setPosition(position);
		em.persist(userPosition);
	}

	private NotificationTemplateTranslation translation(String locale, String text) {
		NotificationTemplateTranslation translation = new NotificationTemplateTranslation();
		translation.setLocale(locale);
		translation.setNotificationType(NotificationTypes.NOTIFICATION);
		translation.setText(text);
		return translation;
	}
}
