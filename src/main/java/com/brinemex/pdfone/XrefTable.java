/*
 * Holds one byte offset per object number and a trailer dictionary, and writes them as a
 * cross-reference section. The offsets come from a list, vector or array, and set builds the
 * trailer. write emits a header, a line with the entry count and one 20-byte entry per slot, then
 * the trailer, the given start offset and an end-of-file marker. write returns the number of bytes
 * it counts as written.
 */
package com.brinemex.pdfone;

class XrefTable {

    long[] offsets;
    /**
     * Ascending copy of the offsets, filled only by the list and vector constructors.
     */
    long[] sortedOffsets;
    PdfDict trailer;

    public String toString() {
        // Renders into memory with start offset 0 and no flush; an IOException gives null.
        try {
            java.io.ByteArrayOutputStream byteOutStream = new java.io.ByteArrayOutputStream();
            PdfWriter byteDocWriter = PdfWriter.memoryWriter(byteOutStream);
            write(byteDocWriter, 0, false);
            byteDocWriter.dispose();
            byteOutStream.close();
            return byteOutStream.toString();
        } catch (java.io.IOException e) {
            return null;
	}
    }

    /**
     * A value of -1 for rootNumber or encrypt leaves that entry out, while Size and Info are
     * always set; every reference uses generation 0.
     */
    protected void set(int sortableCount, int rootNumber, int infoNumber, int encrypt, PdfArray fileID)
    {
        java.util.Map pdfObjectMap = new java.util.HashMap();
        PdfInteger sortableCountInt = new PdfInteger(sortableCount);
        pdfObjectMap.put(new PdfName("Size"), sortableCountInt);
        PdfIndirectReference infoReference = new PdfIndirectReference(infoNumber, 0);
        pdfObjectMap.put(new PdfName("Info"), infoReference);
        if (rootNumber != -1) {
            PdfIndirectReference rootReference = new PdfIndirectReference(rootNumber, 0);
            pdfObjectMap.put(new PdfName("Root"), rootReference);
	}
        if (encrypt !=-1) {
            PdfIndirectReference encryptReference = new PdfIndirectReference(encrypt, 0);
            pdfObjectMap.put(new PdfName("Encrypt"), encryptReference);
        }
        pdfObjectMap.put(new PdfName(""), fileID);        
        trailer = new PdfDict(pdfObjectMap);
    }
	
	   
    /**
     * Synchronized, so two writes of the same table cannot interleave their output.
     */
    protected  synchronized int write(PdfWriter writer, long startXref, boolean doFlush) throws java.io.IOException
    {
        java.io.DataOutputStream out = writer.getDataOutputStream();
        int bytesWritten = 0;
        out.writeBytes(PdfTextFontInfo.unscramble(""));
        bytesWritten += 6;
        
        boolean crypto = writer.encryptDocument;
        String len = Integer.toString(offsets.length);
        out.writeBytes(PdfTextState.unscramble("")+len+"\r\n");
        bytesWritten += len.length()+4;
        String off_str;
        String gen_str;
        int pstr_len;
        int to_add_len;
        int len_limit = 10;
        
        // Each entry is a 10-digit zero-padded offset, a space, a 5-digit generation, a space, a
        // type letter and CRLF, which is 20 bytes: offset 1234 gives "0000001234 00000 n".
        for (int i=0; i<offsets.length; i++) {
            // an unused slot (-1) is written as a free entry, so later numbers keep their lines
            off_str = Long.toString(Math.max(offsets[i], 0));
            pstr_len = off_str.length();
            to_add_len = len_limit - pstr_len;
            while (to_add_len-- > 0) {
                out.write('0');
            }
            out.writeBytes(off_str+' ');
            // Slot 0 and unused slots are written as free entries with generation 65535; all
            // others are in use with generation 0.
            gen_str = (i==0 || offsets[i] == -1)?Integer.toString(0xffff):Integer.toString(0);
            pstr_len = gen_str.length();
            to_add_len = 5 - pstr_len;
            while (to_add_len-- > 0) {
                out.write('0');
            }
    
            out.writeBytes(gen_str+' ');
            out.write((i == 0 || offsets[i] == -1) ? 'f':'n');
            bytesWritten += 20;
            out.writeBytes("\r\n");
        }
        bytesWritten += 9;
        out.writeBytes(PdfTextFontInfo.unscramble(""));
        // Encryption is switched off only while the trailer is written and is switched back on
        // afterwards, so the trailer goes out unencrypted.
        if(crypto)
        	writer.encryptDocument = false;
        bytesWritten += trailer.write(writer);
        if(crypto)
        	writer.encryptDocument = true;
        String xref_str = PdfTextState.unscramble("") + Long.toString(startXref) + "\r\n" + "%%EOF" + "\r\n";
        out.writeBytes(xref_str);
        if (doFlush == true)
            out.flush();
        // writeBytes emits one byte per character, so the string length is its byte count.
        bytesWritten += xref_str.length();
        return bytesWritten;
    }
    
    
    /**
     * Each element must be a Long; its position becomes the object number of that offset.
     */
    XrefTable(java.util.ArrayList al)
    {
        int unsortedCount = 0;
        Object[] array = al.toArray();
        unsortedCount = al.size();
        offsets = new long[unsortedCount];
        sortedOffsets = new long[unsortedCount];
        for (int i=0;i<unsortedCount; i++) {
            offsets[i] = ((Long) array[i]).longValue();
            sortedOffsets[i] = offsets[i];
        }
        java.util.Arrays.sort(sortedOffsets);
    }
    
    
    XrefTable(java.util.Vector v)
    {
        int unsortedCount = 0;
        Object[] array = v.toArray();
        unsortedCount=v.size();
        offsets = new long[unsortedCount];
        sortedOffsets = new long[unsortedCount];
        for (int i=0;i<unsortedCount; i++) {
            offsets[i] = ((Long)array[i]).longValue();
            sortedOffsets[i] = offsets[i];
        }
        java.util.Arrays.sort(sortedOffsets);
    }
    
    /**
     * Keeps the given array itself and leaves sortedOffsets unset.
     */
    XrefTable(long[] offsets) {
        this.offsets = offsets;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
}
