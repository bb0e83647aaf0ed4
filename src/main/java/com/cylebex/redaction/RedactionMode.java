/*
 * Two modes, REDACTION and ESIGN, which ImageRegistry passes to each PageRedaction it creates.
 */
package com.cylebex.redaction;

public enum RedactionMode {
  REDACTION,
  ESIGN
}
