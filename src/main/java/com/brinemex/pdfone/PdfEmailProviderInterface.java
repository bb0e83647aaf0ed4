/*
 * Defines the contract for an email sender: callers set server, port, security flags, credentials,
 * sender, recipients, subject, body and attachments through accessors, then call sendEmail.
 * sendEmail is the only member declared to throw, reporting failure as PdfEmailException; every
 * other member declares no checked exception.
 */
package com.brinemex.pdfone;

import java.io.InputStream;
import java.util.Date;

public abstract interface PdfEmailProviderInterface
{
  public abstract void setSentDate(Date sentDate);
  
  public abstract Date getSentDate();
  
  public abstract void setReplyTo(String replyTo);
  
  public abstract String getReplyTo();
  
  public abstract void setPortNumber(int portNumber);
  
  public abstract int getPortNumber();
  
  public abstract void setFromName(String fromName);
  
  public abstract String getFromName();
  
  public abstract void setFromAddress(String fromAddress);
  
  public abstract String getFromAddress();
  
  /**
   * recipientType is a plain int; which values are valid is left to implementations.
   */
  public abstract void addRecipient(int recipientType, String address);
  
  public abstract void addRecipients(int recipientType, String[] addresses);
  
  public abstract void setBodyEncoding(String encoding);
  
  public abstract String getBodyEncoding();
  
  public abstract void setDebugEnabled(boolean enabled);
  
  public abstract boolean isDebugEnabled();
  
  public abstract void setAuthenticationRequired(boolean required);
  
  public abstract boolean isAuthenticationRequired();
  
  public abstract void setUserName(String userName);
  
  public abstract String getUserName();
  
  public abstract void setPassword(String password);
  
  public abstract String getPassword();
  
  public abstract void setSubject(String subject);
  
  public abstract String getSubject();
  
  /**
   * The three overloads take attachment content from a source string, a stream or a byte array;
   * only the stream and array forms also receive a type.
   */
  public abstract void addAttachment(String source, String name);
  
  public abstract void addAttachment(InputStream input, String name, String type);
  
  public abstract void addAttachment(byte[] data, String name, String type);
  
  public abstract void setBodyHTML(boolean html);
  
  public abstract boolean isBodyHTML();
  
  /**
   * Sets body, encoding and HTML flag in one call, overlapping setBodyEncoding and setBodyHTML.
   */
  public abstract void setBody(String body, String encoding, boolean html);
  
  public abstract void setBody(String body);
  
  public abstract String getBody();
  
  public abstract void setHost(String host);
  
  public abstract String getHost();
  
  public abstract void sendEmail()
    throws PdfEmailException;
  
  public abstract void setSSLEnabled(boolean enabled);
  
  public abstract boolean isSSLEnabled();
  
  /**
   * SSL, server identity checking and STARTTLS are separate flags, each with its own getter.
   */
  public abstract void setSSLCheckServerIdentity(boolean check);
  
  public abstract boolean isSSLCheckServerIdentity();
  
  public abstract void setStartTLSEnabled(boolean enabled);
  
  public abstract boolean isStartTLSEnabled();
}
