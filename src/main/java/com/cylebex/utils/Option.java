/*
 * Parses a length such as "12.5 mm" with an English-locale Scanner and stores it in meters.
 * convertTo divides by the target unit's meter factor. The factor table is built lazily on the
 * first lookup.
 */
package com.cylebex.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

/**
 *
 * Length value with a unit, stored in meters and convertible to other units.
 *
 */
public final class Option {

    private Locale locale = Locale.ENGLISH;

    private double value;

    private String unit;

    private static HashMap factors;

    public Option(String spec) {
        Scanner scanner = new Scanner(spec);
        scanner.useLocale(locale);
        value = scanner.nextDouble();
        unit = scanner.next();
        scanner.close();
        // For example, "2 in" is stored as 2 * 0.0254 = 0.0508 m, so convertTo("mm") gives 50.8.
        value *= factorOf(unit);
    }

    public final double convertTo(String targetUnit) {
        return value / factorOf(targetUnit);
    }

    @Override
    public final String toString() {
        return String.format(locale, "%.2f %s", convertTo(unit), unit);
    }

    private static Double factorOf(String unit) {
        if (factors == null) {
            factors = new HashMap();
            factors.put("mm", 0.001);
            factors.put("cm", 0.01);
            factors.put("in", 0.0254);
            factors.put("pt", 352.78e-6);
            factors.put("pc", 4.2333e-3);
            factors.put("tmk", 0.00001);
        }
        Double factor = (Double) factors.get(unit);
        if (factor == null) {
            // Unknown units, including a known unit written in another case, throw here, both when
            // parsing and when converting.
            throw new IllegalArgumentException("Can't recognize unit: " + unit
                    + " Only allowed mm, cm, in, pt, pc");
        }
        return factor;
    }

}
