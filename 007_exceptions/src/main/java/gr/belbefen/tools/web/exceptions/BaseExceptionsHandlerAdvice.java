/*
 * Turns exceptions that escape controllers into JSON error responses, mapping each exception type
 * to one HTTP status and a small map body holding an "error" text and, when the exception carries
 * a positive code, a "code" entry. Spring sends a thrown exception to the handler whose declared
 * type is the closest match, so the Throwable handler only receives what no other handler here
 * covers. The advice has lowest precedence, so any advice with higher precedence that handles the
 * same exception gets it first. 500 and NoSuchElementException cases are logged at error level
 * with their stack trace, and the other 4xx cases only at debug level.
 */
package gr.belbefen.tools.web.exceptions;

import gr.belbefen.tools.exception.MyApplicationException;
import gr.belbefen.tools.exception.MyForbiddenException;
import gr.belbefen.tools.exception.MyNotFoundException;
import gr.belbefen.tools.exception.MyUnauthorizedException;
import gr.belbefen.tools.exception.MyValidationException;
import gr.belbefen.tools.logging.DataLogEntry;
import gr.belbefen.tools.logging.LoggerService;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.WebRequest;

@RestControllerAdvice
@Order(Ordered.LOWEST_PRECEDENCE)
public class BaseExceptionsHandlerAdvice {

	/**
	 * Static logger shared by every handler; each log line follows the same "returning code ...
	 * and payload ..." pattern.
	 */
	private static final LoggerService logger = new LoggerService(LoggerFactory.getLogger(BaseExceptionsHandlerAdvice.class));

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { MyApplicationException.class })
	public ResponseEntity<?> handle(MyApplicationException e, WebRequest webRequest) {
		// Logged at error level with the exception attached, so the stack trace is kept, unlike
		// the 4xx handlers below.
		logger.error(String.format("returning code %s and payload %s", HttpStatus.INTERNAL_SERVER_ERROR, e.getMessage()), e);

		// The anonymous subclass initializer fills the map, and a code of 0 or below leaves the
		// key out: code 17 gives {"code":"17","error":msg}, while code 0 gives only {"error":msg}.
		Map<String, String> result = new HashMap<>() {{
			if (e.getCode() > 0) put("code", Integer.toString(e.getCode()));
			put("error", e.getMessage());
		}};

		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
	}

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { MyValidationException.class })
	public ResponseEntity<?> handle(MyValidationException e, WebRequest webRequest) {
		// Besides the error text, the body carries the exception's error details under "message".
		// The map is built before logging so the debug entry can attach the whole payload.
		Map<String, Object> result = new HashMap<>() {{
			if (e.getCode() > 0) put("code", Integer.toString(e.getCode()));
			put("error", e.getMessage());
			put("message", e.getErrors());
		}};

		logger.debug(new DataLogEntry(String.format("returning code %s and payload %s", HttpStatus.BAD_REQUEST, e.getMessage()), result));

		return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(result);
	}

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { MyForbiddenException.class })
	public ResponseEntity<?> handle(MyForbiddenException e, WebRequest webRequest) {
		logger.debug("returning code {} and payload {}", HttpStatus.FORBIDDEN, e.getMessage());

		Map<String, Object> result = new HashMap<>() {{
			if (e.getCode() > 0) put("code", Integer.toString(e.getCode()));
			put("error", e.getMessage());
		}};

		return ResponseEntity.status(HttpStatus.FORBIDDEN).body(result);
	}

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { AccessDeniedException.class })
	public ResponseEntity<?> handle(AccessDeniedException e) {
		logger.debug("returning code {} and payload {}", HttpStatus.FORBIDDEN, e.getMessage());

		Map<String, Object> result = new HashMap<>() {{
			put("error", e.getMessage());
		}};

		return ResponseEntity.status(HttpStatus.FORBIDDEN).body(result);
	}

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { MyUnauthorizedException.class })
	public ResponseEntity<?> handle(MyUnauthorizedException e, WebRequest webRequest) {
		logger.debug("returning code {} and payload {}", HttpStatus.UNAUTHORIZED, e.getMessage());

		Map<String, Object> result = new HashMap<>() {{
			if (e.getCode() > 0) put("code", Integer.toString(e.getCode()));
			put("error", e.getMessage());
		}};

		return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(result);
	}

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { MyNotFoundException.class })
	public ResponseEntity<?> handle(MyNotFoundException e, WebRequest webRequest) {
		logger.debug("returning code {} and payload {}", HttpStatus.NOT_FOUND, e.getMessage());
		Map<String, Object> result = new HashMap<>() {{
			if (e.getCode() > 0) put("code", Integer.toString(e.getCode()));
			put("error", e.getMessage());
		}};

		return ResponseEntity.status(HttpStatus.NOT_FOUND).body(result);
	}

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { NoSuchElementException.class })
	public ResponseEntity<?> handle(NoSuchElementException e, WebRequest webRequest) {
		// The body uses the standard reason phrase "Not Found" instead of the exception message,
		// while the log keeps the exception and its trace.
		logger.error(String.format("returning code %s and payload %s", HttpStatus.NOT_FOUND, HttpStatus.NOT_FOUND.getReasonPhrase()), e);
		Map<String, Object> result = new HashMap<>() {{
			put("error", HttpStatus.NOT_FOUND.getReasonPhrase());
		}};

		return ResponseEntity.status(HttpStatus.NOT_FOUND).body(result);
    }

	@RequestMapping(produces = MediaType.APPLICATION_JSON_VALUE)
	@ExceptionHandler(value = { Throwable.class })
	public ResponseEntity<?> handle(Throwable e, WebRequest webRequest) {
		// Any exception without a closer handler ends here as a 500 with the generic "Internal
		// Server Error" phrase, and its detail goes only to the error log.
		logger.error(String.format("returning code %s and payload %s", HttpStatus.INTERNAL_SERVER_ERROR, HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase()), e);

		Map<String, Object> result = new HashMap<>() {{
			put("error", HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase());
		}};

		return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(result);
	}
}
