/*
 * Unchecked exception with no message, so callers need not declare it.
 */
package ru.priridex.cesar.home.exceptions;

/**
 * Исключение: неустановленное состояние
 */

public class UninstalledStateException extends RuntimeException {
    
    public UninstalledStateException() {
        super();
    }
    
}
