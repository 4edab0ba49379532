// Stand-in for the host platform (bps.core): HTTP security (form login and HTTP Basic against the User rows).
package bps.core.security;

import bps.core.module.SecurityConfigurator;
import bps.module.admin.model.User;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Modules add their rules first (e.g. public paths); everything else needs a login. Authorities are
 * "ROLE_" plus the right name. The stand-in keeps passwords as plain text.
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig {

	@PersistenceContext
	private EntityManager em;

	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http, ObjectProvider<SecurityConfigurator> configurators) throws Exception {
		http.csrf().disable();
		// The module keeps its filters as session attributes, also behind JSON answers: the session
		// must exist before a handler writes its answer.
		http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.ALWAYS);
		http.authorizeRequests().antMatchers("/error").permitAll();
		for (SecurityConfigurator configurator : configurators) {
			configurator.configure(http);
		}
		http.authorizeRequests().anyRequest().authenticated();
		http.formLogin().permitAll();
		http.httpBasic();
		http.logout().permitAll();
		return http.build();
	}

	@Bean
	public UserDetailsService userDetailsService() {
		return login -> {
			List<User> users = em.createQuery("select u from User u where u.login = :login", User.class)
					.setParameter("login", login).getResultList();
			if (users.isEmpty()) {
				throw new UsernameNotFoundException(login);
			}
			User user = users.get(0);
			return org.springframework.security.core.userdetails.User.withUsername(login)
					.password("{noop}" + user.getPassword())
					.disabled(user.isDisabled() || user.isDeleted())
					.authorities(user.getRights().stream().map(r -> "ROLE_" + r.getName()).toArray(String[]::new))
					.build();
		};
	}
}
