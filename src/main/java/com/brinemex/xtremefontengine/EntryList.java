/*
 * Looks up a LookupEntry by an Operator built from an int key or a name, scanning entries in list
 * order.
 */
package com.brinemex.xtremefontengine;

import java.util.List;

import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

class EntryList
{
    List<LookupEntry> entries = null;

    public LookupEntry getEntry(int valueKey)
    {
        return findEntry(Operator.getOperator(new IntArrayKey(valueKey)));
    }

    public LookupEntry getEntry(String name)
    {
        return findEntry(Operator.getOperator(name));
    }
    
    /**
     * First match wins when parents repeat, and the result is null when none match. The entries
     * field starts null, so it must be assigned before any lookup.
     */
    private LookupEntry findEntry(Operator operator)
    {
        for (LookupEntry entry : entries)
        {
            if (entry.parent.equals(operator))
                return entry;
        }
        return null;
    }

    public String toString()
    {
        return (new StringBuffer()).insert(0, getClass().getName()).append(FormatterClosedException_.g("")).append(entries).append("").toString();
    }

    
}
