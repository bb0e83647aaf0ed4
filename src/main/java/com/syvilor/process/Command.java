/*
 * Empty base type; InkscapeProcess.execute dispatches on its runtime subclass.
 */
package com.syvilor.process;

public class Command {
}
