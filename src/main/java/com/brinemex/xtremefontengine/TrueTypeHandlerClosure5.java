package com.brinemex.xtremefontengine;

import java.lang.reflect.Method;
import java.util.Comparator;

class TrueTypeHandlerClosure5
    implements Comparator<Object>
{

    final TrueTypeHandler handler;

    TrueTypeHandlerClosure5(TrueTypeHandler truetypehandler)
    {
        super();
        handler = truetypehandler;
    }

    public int compare(Object obj, Object obj1)
    {
        return ((Method)obj).getName().trim().compareTo(((Method)obj1).getName().trim());
    }
}
