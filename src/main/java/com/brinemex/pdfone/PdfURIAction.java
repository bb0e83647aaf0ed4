package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PdfURIAction extends PdfAction {

	/**
	 * Specifies the URI resource to be resolved. 
	 */
	private String uri;
	
	@Override
	public void prepareActionDict() throws PdfException {
		HashMap temp 			= new HashMap();
		
		temp.put(new PdfName("Type"), new PdfName("Action"));
		temp.put(new PdfName(""), new PdfName("URI"));
		temp.put(new PdfName("URI"), new PdfString(uri, false));
		
		actionDict 				= new PdfDict(temp);		
	
	}
	
	/**
	 * Retrieves the URI to be resolved.
	 */
	public synchronized String getUri() {
		return uri;
	}
	
	@Override
	protected void applyActionPropertiesFrom(PdfStdDocument stdDoc, PdfDict actDict) throws IOException, PdfException
	{
		PdfObject tempObj 			= (PdfObject) actDict.dictMap.get(new PdfName("URI"));
		PdfString tempPdfString		= null;
		
		if(tempObj != null && !(tempObj instanceof PdfNull))
		{
			// follow indirect references until the string is reached
			List visited = new ArrayList();
			while(tempObj != null && !(tempObj instanceof PdfString ))
			{
				visited.add(tempObj);
				PdfObject resolved = stdDoc.reader.resolveObject(tempObj);
				if(resolved == null || resolved instanceof PdfNull || visited.contains(resolved))
				{
					tempObj = null;
					break;
				}
				tempObj = resolved;
			}
			
			if(tempObj instanceof PdfString)
				tempPdfString = (PdfString) tempObj;
		}
		
		uri = (tempPdfString != null)? tempPdfString.getString(): "";		
		actionType = 3;		
	}
	
	/**
	 * Constructs a PdfURIAction object with the specified URI.
	 */
	public PdfURIAction(String uri) {
		this.uri 				= uri;
		actionType 				= 3;		
	}
	
	protected PdfURIAction() {
		/* nothing to do */
	}
	
	/**
	 * Specifies the URI resource to be resolved. 
	 */
	public synchronized void setUri(String uri) {
		this.uri = uri;
	}
}
