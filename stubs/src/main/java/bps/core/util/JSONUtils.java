// Stand-in for the host platform (bps.core): JSON answers of forms submitted by the host's page script.
package bps.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

/**
 * {"redirect": url} sends the browser on; {"errors": [{"field": f, "message": m}, ...]} lists the
 * binding errors with resolved messages (a global error has no field).
 */
public class JSONUtils {

	private JSONUtils() {
	}

	public static Object redirect(String url) {
		return Map.of("redirect", url);
	}

	public static Object jsonResponse(BindingResult bindingResult) {
		List<Map<String, String>> errors = new ArrayList<>();
		for (ObjectError error : bindingResult.getAllErrors()) {
			Map<String, String> item = new HashMap<>();
			if (error instanceof FieldError) {
				item.put("field", ((FieldError) error).getField());
			}
			String[] codes = error.getCodes();
			String fallback = error.getDefaultMessage() != null || codes == null ? error.getDefaultMessage() : codes[codes.length - 1];
			item.put("message", MessageUtils.getMessage(new DefaultMessageSourceResolvable(codes, error.getArguments(), fallback)));
			errors.add(item);
		}
		return Map.of("errors", errors);
	}

	/** The module's bundle is part of the host's MessageSource, so the module id is not needed. */
	public static Object jsonResponse(BindingResult bindingResult, String module) {
		return jsonResponse(bindingResult);
	}
}
