/*
 * Holds tuning values for a pool of converter instances, each with a built-in default, which
 * loadConfig overwrites from the child elements of the XML root. Only element children are read;
 * the text of each recognised tag is parsed as an int and other tags are ignored. The getters
 * return the current values, so loadConfig must run before them for file values to apply.
 */
package com.synovel.cache;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CacheConfig {

	private int maxInstances = 5;
	private String encoding = "UTF-8";
	private int convMaxTimeout = 300;
	private int usageCount = 50;
	private int usageCountRandom = 5;
	private int bootTimeout = 30;

	public final void loadConfig(Document doc) {
		Element domElement = doc.getDocumentElement();

		NodeList nodes = domElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			String name = node.getNodeName();
			String value = node.getTextContent();

			if (name != null) {
				if ("numOfInstances".equals(name)) {
					// Non-numeric text makes Integer.parseInt throw NumberFormatException. Fields
					// read earlier stay updated and later ones keep their defaults.
					maxInstances = Integer.parseInt(value);
				} else if ("convMaxTimeout".equals(name)) {
					convMaxTimeout = Integer.parseInt(value);
				} else if ("usageCount".equals(name)) {
					usageCount = Integer.parseInt(value);
				} else if ("usageCountRand".endsWith(name)) {
					usageCountRandom = Integer.parseInt(value);
				} else if ("bootTimeout".endsWith(name)) {
					bootTimeout = Integer.parseInt(value);
				}
			}
		}
	}

	public final int getMaxInstances() {
		return maxInstances;
	}

	public final String getEncoding() {
		return encoding;
	}

	public final int getConvMaxTimeout() {
		return convMaxTimeout;
	}

	public final int getUsageCount() {
		return usageCount;
	}

	public final int getUsageCountRandom() {
		return usageCountRandom;
	}

	public final int getBootTimeout() {
		return bootTimeout;
	}
}
