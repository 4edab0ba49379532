// Stand-in for the host platform (bps.core): a BPException of an ".ajax" request answered as the form script's errors.
package bps.core.web;

import bps.core.util.BPException;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * A handler of an ".ajax" path that throws a BPException answers {"errors": [{"message": m}]}
 * (status 400), which the host's form script shows in the form; other requests get the exception.
 */
@ControllerAdvice
public class AjaxErrorHandler {

	@ExceptionHandler(BPException.class)
	public ResponseEntity<Object> ajaxError(BPException ex, HttpServletRequest request) throws BPException {
		if (!request.getRequestURI().endsWith(".ajax")) {
			throw ex;
		}
		return ResponseEntity.badRequest().body(Map.of("errors", List.of(Map.of("message", ex.getMessage()))));
	}
}
