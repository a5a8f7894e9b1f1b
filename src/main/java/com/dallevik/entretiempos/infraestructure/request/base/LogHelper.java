/*
 * Holds the compile-time switch that enables request, response and error logging.
 */
package com.dallevik.entretiempos.infraestructure.request.base;

public class LogHelper {
	
	public static final boolean LOG_DEBUG_INFO = true;
	
}
