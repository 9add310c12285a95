/*
 * Empty class with no fields or methods to call.
 */
package com.dalvofen.controller.util;

public class ProjectUtils {

	
}
