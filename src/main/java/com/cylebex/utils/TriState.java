/*
 * Three-valued flag: UNDEFINED, ON or OFF.
 */
package com.cylebex.utils;

public enum TriState
{
	UNDEFINED,
	ON, 
	OFF; 	
}
