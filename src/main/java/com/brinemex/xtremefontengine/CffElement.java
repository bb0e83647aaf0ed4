package com.brinemex.xtremefontengine;

/**
 * Common base of the elements read from CFF data.
 */
abstract class CffElement
{
}
