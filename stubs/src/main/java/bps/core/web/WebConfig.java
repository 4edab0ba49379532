// Stand-in for the host platform (bps.core): MVC set-up (current user and session table parameters, entity and file binding, uploads).
package bps.core.web;

import bps.core.annotation.DefaultOrder;
import bps.core.annotation.SessionAttribute;
import bps.core.repository.CommonRepository;
import bps.core.repository.Table;
import bps.module.admin.model.BPSFile;
import bps.module.admin.model.BPSFileContent;
import bps.module.admin.model.User;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.MethodParameter;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.ConditionalGenericConverter;
import org.springframework.core.convert.converter.Converter;
import org.springframework.format.FormatterRegistry;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * A {@code User} parameter is the logged-in user (null when anonymous); a {@code Table} parameter
 * with {@code @SessionAttribute} and {@code @DefaultOrder} is kept in the session and updated from
 * the request parameters page, size, order and asc. Form values name entities by id; an uploaded
 * file becomes a new BPSFile.
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

	@PersistenceContext
	private EntityManager em;

	@Autowired
	private CommonRepository commonRepository;

	@Bean
	public CommonsMultipartResolver multipartResolver() {
		return new CommonsMultipartResolver();
	}

	@Override
	public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
		resolvers.add(new UserResolver());
		resolvers.add(new TableResolver());
	}

	@Override
	public void addFormatters(FormatterRegistry registry) {
		registry.addConverter(new EntityConverter());
		registry.addConverter(new FileConverter());
	}

	private class UserResolver implements HandlerMethodArgumentResolver {

		@Override
		public boolean supportsParameter(MethodParameter parameter) {
			return parameter.getParameterType() == User.class;
		}

		@Override
		public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
				NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
			return commonRepository.currentUser();
		}
	}

	private static class TableResolver implements HandlerMethodArgumentResolver {

		@Override
		public boolean supportsParameter(MethodParameter parameter) {
			return parameter.hasParameterAnnotation(SessionAttribute.class) && parameter.getParameterType() == Table.class;
		}

		@Override
		public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
				NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
			String name = parameter.getParameterAnnotation(SessionAttribute.class).value();
			Table<?> table = (Table<?>) webRequest.getAttribute(name, RequestAttributes.SCOPE_SESSION);
			if (table == null) {
				table = new Table<>();
				DefaultOrder order = parameter.getParameterAnnotation(DefaultOrder.class);
				if (order != null) {
					table.setOrder(order.order());
					table.setAsc(order.asc());
				}
				webRequest.setAttribute(name, table, RequestAttributes.SCOPE_SESSION);
			}
			if (webRequest.getParameter("page") != null) {
				table.setPage(Integer.parseInt(webRequest.getParameter("page")));
			}
			if (webRequest.getParameter("size") != null) {
				table.setSize(Integer.parseInt(webRequest.getParameter("size")));
			}
			if (webRequest.getParameter("order") != null) {
				table.setOrder(webRequest.getParameter("order"));
			}
			if (webRequest.getParameter("asc") != null) {
				table.setAsc(Boolean.parseBoolean(webRequest.getParameter("asc")));
			}
			return table;
		}
	}

	/** An id string (e.g. department=3) to the entity of that id; empty means null. */
	private class EntityConverter implements ConditionalGenericConverter {

		@Override
		public Set<ConvertiblePair> getConvertibleTypes() {
			return Set.of(new ConvertiblePair(String.class, Object.class));
		}

		@Override
		public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
			return targetType.getType().isAnnotationPresent(Entity.class);
		}

		@Override
		public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
			String id = (String) source;
			return id == null || id.isBlank() ? null : em.find(targetType.getType(), Long.valueOf(id.trim()));
		}
	}

	/** A non-empty upload to a new BPSFile with its content; an empty part is null. */
	private static class FileConverter implements Converter<MultipartFile, BPSFile> {

		@Override
		public BPSFile convert(MultipartFile multipart) {
			if (multipart.isEmpty()) {
				return null;
			}
			BPSFile file = new BPSFile();
			file.setName(multipart.getOriginalFilename());
			file.setMimeType(multipart.getContentType());
			file.setSize((int) multipart.getSize());
			BPSFileContent content = new BPSFileContent();
			try {
				content.setBytes(multipart.getBytes());
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
			file.setContent(content);
			return file;
		}
	}
}
