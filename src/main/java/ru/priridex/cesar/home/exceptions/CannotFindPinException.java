package ru.priridex.cesar.home.exceptions;

/**
 * Исключение: не удалось найти пин
 */

public class CannotFindPinException extends RuntimeException {
	
	/**
	 * Carries no message or cause; unchecked, so callers need not declare it.
	 */
	public CannotFindPinException() {
		super();
	}
	
}
