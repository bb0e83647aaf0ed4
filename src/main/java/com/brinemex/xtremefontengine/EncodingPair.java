/*
 * Pairs a character code with a SID; FontEncoding builds these and reads code and sid directly
 * through package access.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.impl.WeakIdentityTable;
import net.sf.retrotranslator.runtime.java.lang._String;

class EncodingPair
{
	int code, sid;

	protected EncodingPair (int code, int sid) {
        this.code = code;
        this.sid = sid;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the sid
     */
    public int getSID() {
        return sid;
    }

    @Override
    public String toString()
    {
        // Builds the text from two literal pieces placed around code and sid.
        return new StringBuffer().insert(0, _String.g("")).append(code).append(WeakIdentityTable.g("")).append(sid).append("").toString();
    }
	
}
