package com.brinemex.pdfone;

import com.sun.mail.smtp.SMTPTransport;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/*
 * Setup :
 * 1. Make sure you have the mail.jar and activation.jar on your
 * application's classpath.
 * 
 ** Implements PdfEmailProviderInterface interface with all the necessary methods to
 * send mail through an SMTP sever using the JavaMail API.	 
 */

public class PdfEmailProviderJavaMail implements
		PdfEmailProviderInterface {
	/**
	 * LinkedHashMap to store attachment sources (file paths, or data and MIME
	 * type pairs) with the names to be used for the attachments.
	 */
	private LinkedHashMap attachments;

	/**
	 * Character set used in email body
	 */
	private String bodyEncoding;

	/**
	 * Port number to be connected.
	 */
	private int portNumber;

	/**
	 * ArrayList to store E-mail addresses of email recipients - CC
	 */
	private ArrayList ccRecipients;

	/**
	 * Properties instance to hold the SMTP session properties.
	 */
	private Properties sessionProperties;

	/**
	 * E-Mail address the message is from.
	 */
	private String fromAddress;

	/**
	 * Whether to enable or disable establishing SMTP connection over SSL.
	 * Default is false.
	 */
	private boolean sslEnabled;

	/**
	 * Date to set within the message's <i>Sent</i> header field.
	 */
	private Date sentDate;

	/**
	 * Password of the user accessing the SMTP server.
	 */
	private String password = "";

	/**
	 * Which protocol to use to send mail. Invalid entry will cause run-time
	 * exception when sending the email.
	 */
	private String transportProtocol;

	/**
	 * Whether to initialize StartTLS protocol with SMTP server. Default is
	 * true.
	 */
	private boolean startTLSEnabled;

	private String userName = "";

	/**
	 * SMTP host.
	 */
	private String host;
	private boolean authenticationRequired;
	/**
	 * Message subject
	 */
	private String subject;

	/**
	 * String containing the message body
	 */
	private String body;

	/**
	 * Whether to run email provider in debug mode. Default false.
	 */
	private boolean debugEnabled;

	/**
	 * Whether to check the identity of the SMTP server. Default false.
	 */
	private boolean sslCheckServerIdentity;

	/**
	 * ArrayList to store E-mail addresses of email recipients - To
	 */
	private ArrayList toRecipients;

	/**
	 * Whether to send message as HTML type. Default true.
	 */
	private boolean bodyHTML;

	/**
	 * ArrayList to store E-mail addresses of email recipients - BCC
	 */
	private ArrayList bccRecipients;

	/**
	 * Any name string associated to the address in the fromAddress property.
	 * Default empty
	 */
	private String fromName;

	/**
	 * E-Mail address to which the reply will be sent.
	 */
	private String replyTo;

	/**
	 * Default contructor. Internally, initializes the HashMap to store
	 * attachment details.
	 */
	public PdfEmailProviderJavaMail() {
		fromName = "";
		fromAddress = "";
		replyTo = "";
		subject = "";
		body = "";
		transportProtocol = "smtp";
		bodyEncoding = "";
		bodyHTML = true;
		startTLSEnabled = true;
		Security.addProvider(new Provider());
		toRecipients = new ArrayList();
		ccRecipients = new ArrayList();
		bccRecipients = new ArrayList();
		attachments = new LinkedHashMap();
		sessionProperties = new Properties();
		setStartTLSEnabled(startTLSEnabled);
		applyAuthenticationRequired();
	}

	/**
	 * Adds the provided string to the ArrayList containing the email recipients
	 * of the specific type.
	 * 
	 * @param recipientType
	 *            1 for CC, 2 for BCC, any other value for To.
	 * @param recipient
	 *            to be added to ArrayList containing Email addresses.
	 */
	public void addRecipient(int recipientType, String recipient) {
		if (recipient != null
				&& !recipient.trim().equals("")) { //$NON-NLS-1$
			switch (recipientType) {
			case 1:
				ccRecipients.add(recipient);
				break;
			case 2:
				bccRecipients.add(recipient);
				break;
			default:
				toRecipients.add(recipient);
				break;
			}
		}
	}

	/**
	 * Gets the password to be used to authenticate with SMTP server.
	 * 
	 * @return Password to be used to authenticate with SMTP server.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Gives the name of the user accesing the SMTP server.
	 * 
	 * @return Name of the user accessing the SMTP server.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * A convenience method which sets the body, body Encoding, and body Format.
	 * 
	 * @param emailBody
	 *            Email body.
	 * @param bodyCharset
	 *            Character set used in emailBody.
	 * @param useHTML
	 *            If emailBody is of HTML type or not.
	 */
	public void setBody(String emailBody, String bodyCharset, boolean useHTML) {
		body = emailBody;
		bodyEncoding = bodyCharset;
		bodyHTML = useHTML;
	}

	/**
	 * Sets SMTP host URL.
	 * 
	 * @param hostAddress
	 *            SMTP server email host address.
	 */
	public void setHost(String hostAddress) {
		host = hostAddress;
		sessionProperties.put(PdfRect.decodeString(""), host); //$NON-NLS-1$
	}

	/**
	 * Denotes if the email provider running in debug mode or not.
	 * 
	 * @return Whether email provider is running in debug mode or not.
	 */
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Determines whether to send message as HTML type or not.
	 * 
	 * @param bodyIsHTML
	 *            Enables or disables the email body as HTML type.
	 */
	public void setBodyHTML(boolean bodyIsHTML) {
		bodyHTML = bodyIsHTML;
	}

	/**
	 * Denotes whether the identity of the SMTP server is checked.
	 * 
	 * @return Whether the identity of the SMTP server is checked.
	 */
	public boolean isSSLCheckServerIdentity() {
		return sslCheckServerIdentity;
	}

	/**
	 * To set whether to check the identity of the SMTP server or not.
	 * 
	 * @param checkServerIdentity
	 *            If true, enables the check.
	 */
	public void setSSLCheckServerIdentity(boolean checkServerIdentity) {
		sslCheckServerIdentity = checkServerIdentity;
		sessionProperties.put(PdfPagePresentation.decodeString(""), //$NON-NLS-1$
				String.valueOf(checkServerIdentity));
	}

	/**
	 * Sets the user name that is to be displayed as being sent from.
	 * 
	 * @param senderName
	 *            Name to accompany the fromAddress
	 */
	public void setFromName(String senderName) {
		fromName = senderName;
	}

	/**
	 * Gives the user name that is to be displayed as being sent from.
	 * 
	 * @return Name of the user sending the email.
	 */
	public String getFromName() {
		return fromName;
	}

	/**
	 * To recognize whether the SMTP adapter uses SSL while establishing
	 * connection to the mail server.
	 * 
	 * @return Whether SMTP adapter uses SSL while establishing connection to
	 *         the mail server.
	 */
	public boolean isSSLEnabled() {
		return sslEnabled;
	}

	/**
	 * Performs the actual sending of the email. Applies all the properties such
	 * as setting the sender and recipients and adding attachments, if any to
	 * the message before sending.
	 * 
	 * @throws PdfEmailException
	 *             If any internal error arises during sending the mail.
	 */
	public void sendEmail() throws PdfEmailException {

		/*
		 * Before sending the email, let's setup the SMTP session. To construct
		 * the session, a Properties instance is created(already done).
		 */
		try {
			Session emailSession = Session.getInstance(sessionProperties,
			        new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(userName, password);
				}
			});
			emailSession.setDebug(debugEnabled);
			MimeBodyPart mailBody;
			/*
			 * Create a new email message.
			 */
			Message newMessage = new MimeMessage(emailSession);

			// Set the From address
			InternetAddress From;
			try {
				From = new InternetAddress(fromAddress, fromName);
			} catch (UnsupportedEncodingException ex) {
				From = new InternetAddress(fromAddress);
			}
			newMessage.setFrom(From);

			// Set the Mail's recipient
			InternetAddress[] emailRecipients = null;
			if (!toRecipients.isEmpty()) {
			    int recipientsCount = 0;
				emailRecipients = new InternetAddress[toRecipients.size()];
				for (int i = 0; i < toRecipients.size(); i++) {
					emailRecipients[recipientsCount++] = new InternetAddress(
					        (String) toRecipients.get(i), null);
				}
				newMessage.addRecipients(Message.RecipientType.TO,
				        emailRecipients);
			}
			if (!ccRecipients.isEmpty()) {
			    int recipientsCount = 0;
				emailRecipients = new InternetAddress[ccRecipients.size()];
				for (int i = 0; i < ccRecipients.size(); i++) {
					emailRecipients[recipientsCount++] = new InternetAddress(
					        (String) ccRecipients.get(i));
				}
				newMessage.addRecipients(Message.RecipientType.CC,
				        emailRecipients);
			}
			if (!bccRecipients.isEmpty()) {
			    int recipientsCount = 0;
				emailRecipients = new InternetAddress[bccRecipients.size()];
				for (int i = 0; i < bccRecipients.size(); i++) {
					emailRecipients[recipientsCount++] = new InternetAddress(
					        (String) bccRecipients.get(i));
				}
				newMessage.addRecipients(Message.RecipientType.BCC,
				        emailRecipients);
			}
			// Set ReplyTo address
			if (!replyTo.trim().equals("")) { //$NON-NLS-1$
				newMessage
				        .setReplyTo(new InternetAddress[] { new InternetAddress(
				                replyTo) });
			} else {
				newMessage.setReplyTo(new InternetAddress[] { From });
			}

			// Set Sent date
			if (sentDate != null) {
				newMessage.setSentDate(sentDate);
			}

			// Set message Title
			newMessage.setSubject(subject);

			// Add text message part
			mailBody = new MimeBodyPart();
			String mimeType = "";
			if (bodyHTML)
				mimeType = PdfRect.decodeString(""); //$NON-NLS-1$
			else
				mimeType = PdfPagePresentation.decodeString(""); //$NON-NLS-1$
			mailBody.setText(body, "".equals(bodyEncoding) ? null : bodyEncoding, mimeType);
			MimeMultipart multiPart = new MimeMultipart();
			multiPart.addBodyPart(mailBody);

			// Add attachment(s)
			if (!attachments.isEmpty()) {
				Object key = null;
				Object fileName = null;
				MimeBodyPart fileBodyPart;
				Iterator it = attachments.keySet().iterator();
				while (it.hasNext()) {
					key = it.next();
					fileName = attachments.get(key);
					fileBodyPart = new MimeBodyPart();
					/*
					 * Find whether key is of type String or not to determine
					 * how to add the attachment.
					 */

					String strFileName = (String) fileName;
					if (key instanceof String) {

						/*
						 * Add file as an attachment. Note, FileDataSource is
						 * derived from DataSource.
						 */
						DataSource ds = new FileDataSource((String) key);
						fileBodyPart.setDataHandler(new DataHandler(ds));

						/*
						 * If no specific name given as attachment name, then
						 * the actual file will be used as the name of the
						 * attachment.
						 */
						if (strFileName == null || strFileName.trim().equals("")) { //$NON-NLS-1$
							fileBodyPart
							        .setFileName(new File((String) key).getName());
						} else {
							fileBodyPart.setFileName(strFileName);
						}
						multiPart.addBodyPart(fileBodyPart);
					} else if (key instanceof Object[]) {

						/*
						 * Array objects of type Object[] will be case with
						 * byte[] or Inputstrea types. Note, first object in
						 * the array is the byte[] or InputStream, the next
						 * value is the mime type.
						 */
						Object[] fileInfo = (Object[]) key;
						String attachmentMimeType = (String) fileInfo[1];

						/*
						 * If, no specific MIME type is given, default will be
						 * used.
						 */
						if (attachmentMimeType == null
						        || attachmentMimeType.trim().equals("")) { //$NON-NLS-1$
							attachmentMimeType = PdfRect.decodeString(""); //$NON-NLS-1$
						}
						if (fileInfo[0] instanceof byte[]) {
							ByteArrayDataSource bads = new ByteArrayDataSource(
							        (byte[]) fileInfo[0], attachmentMimeType);
							fileBodyPart.setDataHandler(new DataHandler(bads));
							fileBodyPart.setFileName(strFileName);
							multiPart.addBodyPart(fileBodyPart);
						} else if (fileInfo[0] instanceof InputStream) {
							ByteArrayDataSource bads = new ByteArrayDataSource(
							        (InputStream) fileInfo[0],
							        attachmentMimeType);
							fileBodyPart.setDataHandler(new DataHandler(bads));
							fileBodyPart.setFileName(strFileName);
							multiPart.addBodyPart(fileBodyPart);
						}
					}
				}
			}
			newMessage.setContent(multiPart);
			/*
			 * Add message header additional message headers. When sending a
			 * Messaging email message, you must explicitly do a saveChanges()
			 * to make sure your changes are reflected in the message object.
			 */
			newMessage.saveChanges();
			SMTPTransport transport = (SMTPTransport) emailSession
			        .getTransport(transportProtocol);
			transport.connect();
			transport
			        .sendMessage(newMessage, newMessage.getAllRecipients());
			transport.close();

		} catch (IOException ex) {
			throw new PdfEmailException(
			        PdfMessages.getString(PdfPagePresentation.decodeString("")), ex); //$NON-NLS-1$
		} catch (MessagingException ex) {
			throw new PdfEmailException(
			        PdfMessages.getString(PdfRect.decodeString("")), ex); //$NON-NLS-1$			
		}

	}

	/**
	 * Gives the bodyEncoding property.
	 * 
	 * @return bodyEncoding
	 */
	public String getBodyEncoding() {
		return bodyEncoding;
	}

	/**
	 * Sets the sent date of the email message.
	 * 
	 * @param messageSentDate
	 *            Date.
	 */
	public void setSentDate(Date messageSentDate) {
		sentDate = messageSentDate;
	}

	/**
	 * Enables authentication over SMTP connection.
	 * 
	 * @param authenticate
	 *            true, if authentication is required else false
	 */
	public void setAuthenticationRequired(boolean authenticate) {
		authenticationRequired = authenticate;
		sessionProperties.put(PdfPagePresentation.decodeString(""), //$NON-NLS-1$
		        String.valueOf(authenticationRequired));
	}

	/**
	 * Enables StartTLS protocol.
	 * 
	 * @param shouldStartTLS
	 *            true, if StartTLS is to be used else false
	 */
	public void setStartTLSEnabled(boolean shouldStartTLS) {
		startTLSEnabled = shouldStartTLS;
		sessionProperties.put(PdfRect.decodeString(""), //$NON-NLS-1$
		        String.valueOf(startTLSEnabled));
	}

	/**
	 * Sets the password to be used to authentication with the SMTP server.
	 * 
	 * @param smtpPassword
	 *            Password to be used to authentication with the SMTP server.
	 *            Default is empty string
	 */
	public void setPassword(String smtpPassword) {
		password = smtpPassword;
	}

	/**
	 * Adds a byte array with the given content type as an attachment to the
	 * email message.
	 * 
	 * @param attachmentBytes
	 *            Byte array of file content used as an attachment.
	 * @param attachmentMimeType
	 *            MIME type of the binary file used as an attachment. If null
	 *            or empty, a default MIME type is used.
	 * @param attachmentName
	 *            Name of the file used as an attachment.
	 */
	public void addAttachment(byte[] attachmentBytes,
	        String attachmentMimeType, String attachmentName) {
		attachments.put(new Object[] { attachmentBytes, attachmentMimeType },
		        attachmentName);
	}

	/**
	 * Reply E-Mail address. When a user replies to this email the reply should
	 * be send to this address.
	 * 
	 * @param replyEmail
	 *            To E-Mail address
	 */
	public void setReplyTo(String replyEmail) {
		replyTo = replyEmail;
	}

	/**
	 * Sets the sender's E-mail address.
	 * 
	 * @param email
	 *            E-Mail address the message is from.
	 */
	public void setFromAddress(String email) {
		fromAddress = email;
	}

	/**
	 * Adds a specific file as an attachment to the email message.
	 * 
	 * @param attachmentFileName
	 *            Absolute path to the file
	 * @param stringAttachmentName
	 *            What name to call the attachment. If this value is not set,
	 *            then the actual file name is used.
	 */
	public void addAttachment(String attachmentFileName,
	        String stringAttachmentName) {
		attachments.put(attachmentFileName, stringAttachmentName);
	}

	/**
	 * Applied the Authentication Required property changed by the user through
	 * the setAuthenticationRequired() method
	 */
	private void applyAuthenticationRequired() {
		sessionProperties.put(PdfPagePresentation.decodeString(""), //$NON-NLS-1$
		        String.valueOf(authenticationRequired));
	}

	/**
	 * Sets the Subject message title.
	 * 
	 * @param messageSubject
	 *            Subject.
	 */
	public void setSubject(String messageSubject) {
		subject = messageSubject;
	}

	/**
	 * Denotes whether user authentication is necessary when sending the email.
	 * <p>
	 * When this property is set to true, the user will have to set values for
	 * userName and password properties.
	 * </p>
	 * 
	 * @return Whether user authentication is necessary when sending the email.
	 *         Default is false.
	 */
	public boolean isAuthenticationRequired() {
		return authenticationRequired;
	}

	/**
	 * Adds the content of an InputStream as an attachment to the email
	 * message.
	 * 
	 * @param attachmentInputStream
	 *            InputStream
	 * @param attachmentMimeType
	 *            MIME type of the attachment being given. If null or empty, a
	 *            default MIME type is used.
	 * @param attachmentName
	 *            Name of the file used as an attachment.
	 */
	public void addAttachment(InputStream attachmentInputStream,
	        String attachmentMimeType, String attachmentName) {
		attachments.put(new Object[] { attachmentInputStream, attachmentMimeType },
		        attachmentName);
	}

	/**
	 * Denotes whether to send message as HTML type or not.
	 * 
	 * @return Email body type
	 */
	public boolean isBodyHTML() {
		return bodyHTML;
	}

	/**
	 * Get the date to set within the message's <i>Sent</i> header field.
	 * 
	 * @return Date, or null if not set.
	 */
	public Date getSentDate() {
		return sentDate;
	}

	/**
	 * Specifies the port number to use when communicating with the SMTP server.
	 * 
	 * @return Port number to use when communicating with the SMTP server.
	 */
	public int getPortNumber() {
		return portNumber;
	}

	/**
	 * Set the email body.
	 * 
	 * @param emailBody
	 *            Email body.
	 */
	public void setBody(String emailBody) {
		body = emailBody;
	}

	/**
	 * To specify whether to run email provider in debug mode or not.
	 * 
	 * @param modifyDebugMode
	 *            specifies debug mode.
	 */
	public void setDebugEnabled(boolean modifyDebugMode) {
		debugEnabled = modifyDebugMode;
	}

	/**
	 * To recognize whether the SMTP adapter uses SSL while establishing
	 * connection to the mail server.
	 * 
	 * @param enabled
	 *            true, if SMTP adapter uses SSL while establishing connection
	 *            to the mail server.
	 */
	public void setSSLEnabled(boolean enabled) {
		/*
		 * For an SSL connection to be established, the port number set on
		 * this provider is applied to the SSL session properties.
		 */
		sslEnabled = enabled;
		if (sslEnabled) {
			sessionProperties.put(PdfRect.decodeString(""), //$NON-NLS-1$
			        ""); //$NON-NLS-1$

			sessionProperties.put(PdfPagePresentation.decodeString(""), //$NON-NLS-1$
			        String.valueOf(portNumber));

			sessionProperties.put(PdfRect.decodeString(""), //$NON-NLS-1$
			        PdfPagePresentation.decodeString("")); //$NON-NLS-1$

			sessionProperties.put(PdfRect.decodeString(""), //$NON-NLS-1$
			        PdfPagePresentation.decodeString("")); //$NON-NLS-1$

			sessionProperties.put(PdfRect.decodeString(""), //$NON-NLS-1$
			        ""); //$NON-NLS-1$
		} else {
			sessionProperties.remove(PdfPagePresentation
			        .decodeString("")); //$NON-NLS-1$
			sessionProperties.remove(PdfRect.decodeString("")); //$NON-NLS-1$
			sessionProperties.remove(PdfPagePresentation.decodeString("")); //$NON-NLS-1$
		}
	}

	public String getHost() {
		return host;
	}

	/**
	 * Denotes whether to initialize StartTLS protocol with SMTP server or not.
	 * 
	 * @return StartTLS
	 */
	public boolean isStartTLSEnabled() {
		return startTLSEnabled;
	}

	/**
	 * Name of the user accessing the SMTP server.
	 * 
	 * @param userName
	 *            Name of the user accessing the SMTP server.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Gives E-Mail address the message is from.
	 * 
	 * @return E-Mail address the message is from.
	 */
	public String getFromAddress() {
		return fromAddress;
	}

	/**
	 * Reply E-Mail address. When a user replies to this email the reply should
	 * be send to this address.
	 * 
	 * @return ReplyTo
	 */
	public String getReplyTo() {
		return replyTo;
	}

	/**
	 * Adds the provided string to the ArrayList containing the email recipients
	 * of the specific type.
	 * 
	 * @param recipientType
	 *            1 for CC, 2 for BCC, any other value for To.
	 * @param recipients
	 *            Array of email address strings
	 */
	public void addRecipients(int recipientType, String[] recipients) {
		if (recipients == null || recipients.length == 0)
			return;
		for (int i = 0; i < recipients.length; i++) {
			addRecipient(recipientType, recipients[i]);
		}
	}

	/**
	 * To get the Subject message title.
	 * 
	 * @return Subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Sets the body encoding property.
	 * 
	 * @param emailBodyCharset
	 *            Character set used in emailBody.
	 */
	public void setBodyEncoding(String emailBodyCharset) {
		bodyEncoding = emailBodyCharset;
	}

	/**
	 * Get the email body.
	 * 
	 * @return emailBody Email body.
	 */
	public String getBody() {
		return body;
	}

	/**
	 * Specifies the port number to use when communicating with the SMTP server.
	 * 
	 * @param portNum
	 *            Port number to use when communicating with the SMTP server.
	 */
	public void setPortNumber(int portNum) {
		portNumber = portNum;
		sessionProperties.put(PdfRect.decodeString(""), //$NON-NLS-1$
		        String.valueOf(portNumber));
	}
}
