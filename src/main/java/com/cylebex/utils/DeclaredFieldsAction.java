/*
 * Privileged action that returns the fields declared by the String class.
 */
package com.cylebex.utils;

import java.security.PrivilegedAction;

final class DeclaredFieldsAction implements PrivilegedAction {

    @Override
    public final Object run() {
        return " ".getClass().getDeclaredFields();
    }

}
