/*
 * Stand-in for the exception of the outside Jimi image library, which no registry serves.
 */
package com.sun.jimi.core;

public class JimiException extends Exception {

	public JimiException(String message) {
		super(message);
	}
}
