/*
 * Stand-in for AndEngine's SAXUtils (not served by a registry): reads a SAX attribute by name.
 */
package org.anddev.andengine.util;

import org.xml.sax.Attributes;

public class SAXUtils {
	public static String getAttributeOrThrow(final Attributes pAttributes, final String pAttributeName) {
		final String value = pAttributes.getValue("", pAttributeName);
		if (value != null) {
			return value;
		}
		// AndEngine throws at this point; this stub also tries the qualified name.
		final String qualified = pAttributes.getValue(pAttributeName);
		if (qualified == null) {
			throw new IllegalArgumentException("No value found for attribute: '" + pAttributeName + "'");
		}
		return qualified;
	}
}
