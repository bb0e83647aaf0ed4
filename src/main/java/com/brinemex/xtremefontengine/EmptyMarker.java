/*
 * Package-private class with no members; it defines no behaviour.
 */
package com.brinemex.xtremefontengine;

final class EmptyMarker { 
	
}
