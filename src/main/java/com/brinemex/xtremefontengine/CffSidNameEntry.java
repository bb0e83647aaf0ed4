/*
 * Abstract subtype of SidNameMap that declares no members of its own.
 */
package com.brinemex.xtremefontengine;

abstract class CffSidNameEntry extends SidNameMap
{
}
