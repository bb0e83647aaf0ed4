/*
 * Gives each of 24 TableType constants a case number from 1 to 24, stored in an array indexed by
 * the constant's ordinal, so code can switch on the number instead of the enum. Constants not
 * listed keep the default value 0.
 */
package com.brinemex.xtremefontengine;

class TableTypeCases
{

    /**
     * Filled only in the static block below. Being final stops the array from being reassigned,
     * but not writes to its slots.
     */
    static final int ordinalMap[];

    static 
    {
        // Sized to TableType.values().length so every ordinal is a valid index. For example, if
        // hhea has ordinal 3, ordinalMap[3] ends up holding 4.
        ordinalMap = new int[TableType.values().length];
        // Each assignment sits in its own try. If TableType lacks one of these constants at run
        // time, the NoSuchFieldError is swallowed, that slot stays 0, and the remaining slots are
        // still filled instead of class initialization failing.
        try
        {
            ordinalMap[TableType.cmap.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            ordinalMap[TableType.glyf.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            ordinalMap[TableType.head.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try
        {
            ordinalMap[TableType.hhea.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            ordinalMap[TableType.hmtx.ordinal()] = 5;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            ordinalMap[TableType.loca.ordinal()] = 6;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            ordinalMap[TableType.maxp.ordinal()] = 7;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try
        {
            ordinalMap[TableType.name.ordinal()] = 8;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            ordinalMap[TableType.post.ordinal()] = 9;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            ordinalMap[TableType.OS2.ordinal()] = 10;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try
        {
            ordinalMap[TableType.cvt.ordinal()] = 11;
        }
        catch(NoSuchFieldError nosuchfielderror10) { }
        try
        {
            ordinalMap[TableType.EBDT.ordinal()] = 12;
        }
        catch(NoSuchFieldError nosuchfielderror11) { }
        try
        {
            ordinalMap[TableType.EBLC.ordinal()] = 13;
        }
        catch(NoSuchFieldError nosuchfielderror12) { }
        try
        {
            ordinalMap[TableType.EBSC.ordinal()] = 14;
        }
        catch(NoSuchFieldError nosuchfielderror13) { }
        try
        {
            ordinalMap[TableType.fpgm.ordinal()] = 15;
        }
        catch(NoSuchFieldError nosuchfielderror14) { }
        try
        {
            ordinalMap[TableType.gasp.ordinal()] = 16;
        }
        catch(NoSuchFieldError nosuchfielderror15) { }
        try
        {
            ordinalMap[TableType.hdmx.ordinal()] = 17;
        }
        catch(NoSuchFieldError nosuchfielderror16) { }
        try
        {
            ordinalMap[TableType.kern.ordinal()] = 18;
        }
        catch(NoSuchFieldError nosuchfielderror17) { }
        try
        {
            ordinalMap[TableType.LTSH.ordinal()] = 19;
        }
        catch(NoSuchFieldError nosuchfielderror18) { }
        try
        {
            ordinalMap[TableType.prep.ordinal()] = 20;
        }
        catch(NoSuchFieldError nosuchfielderror19) { }
        try
        {
            ordinalMap[TableType.PCLT.ordinal()] = 21;
        }
        catch(NoSuchFieldError nosuchfielderror20) { }
        try
        {
            ordinalMap[TableType.VDMX.ordinal()] = 22;
        }
        catch(NoSuchFieldError nosuchfielderror21) { }
        try
        {
            ordinalMap[TableType.vhea.ordinal()] = 23;
        }
        catch(NoSuchFieldError nosuchfielderror22) { }
        try
        {
            // This is the last slot. A TableType constant with no line here maps to 0, which
            // matches none of the numbers 1 to 24.
            ordinalMap[TableType.vmtx.ordinal()] = 24;
        }
        catch(NoSuchFieldError nosuchfielderror23) { }
    }
}
