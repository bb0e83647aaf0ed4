/*
 * Privileged action that calls setAccessible(true) on the field passed to its constructor and
 * returns null from run.
 */
package com.cylebex.utils;

import java.lang.reflect.Field;
import java.security.PrivilegedAction;

final class NativeFieldAction implements PrivilegedAction {
    private Field field;

    NativeFieldAction(Field field) {
        this.field = field;
    }

    @Override
    public final Object run() {
        field.setAccessible(true);
        return null;
    }
}
