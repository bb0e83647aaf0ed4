package com.cylebex.redaction.shape;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Case-insensitive suffix match; the suffix itself must be given in lower case.
 */
final class SuffixFilter implements FilenameFilter
{
    private String suffix;

    SuffixFilter(ScanningFontManager owner, String suffix)
    {
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File directory, String name)
    {
        return name.toLowerCase().endsWith(this.suffix);
    }
}
