/*
 * Tells whether a draw type is one of the fixed eSign names, by exact case-sensitive match; null
 * or unknown values give false.
 */
package com.cylebex.redaction.shape;

public final class ESignFields
{

    public static boolean isESignField(String drawType)
    {
        return ("eSignText".equals(drawType)) || ("eSignName".equals(drawType)) || ("eSignTitle".equals(drawType)) || ("eSignEmail".equals(drawType)) || ("eSignDate".equals(drawType)) || ("eSignDate".equals(drawType)) || ("eSignInitials".equals(drawType)) || ("eSignSignature".equals(drawType)) || ("eSignESignId".equals(drawType));
    }
}
