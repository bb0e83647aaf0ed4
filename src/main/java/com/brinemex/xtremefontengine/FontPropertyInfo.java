package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.util._Arrays;

/**
Represents font property details. It contains information about the font property name,
value, type, and description.
 */
public class FontPropertyInfo {

    public Object propertyValue;
    public Class<?> propertyType;
    public String propertyDescription;
    public String propertyName;

    /**
    Creates an instance of this class with the property name, type, value, and description.
    @param name  Name of the property as a String.
    @param c  The property type.
    @param value  The property value.
    @param description Describes the property.
     */
    public FontPropertyInfo(String name, Class<?> c, Object value, String description) {
        propertyName = name;
        propertyType = c;
        propertyValue = value;
        propertyDescription = description;
    }

    /**
    Returns the property name.
    @return the property name as a String.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
    Sets the property name.
    @param name name of the property.
     */
    void setPropertyName(String name) {

        propertyName = name;

    }

    /**
    Gets the property type.
    @return the property type.
     */
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /**
    Sets the property type.
    @param c property type.
     */
    void setPropertyType(Class<?> c) {
        propertyType = c;
    }

    /**
    Returns the property value.
    @return the Object representing the property value.
     */
    public Object getPropertyValue() {
        return propertyValue;
    }

    /**
    Sets the property value.
    @param value property value.
     */
    void setPropertyValue(Object value) {
        propertyValue = value;
    }

    /**
    Returns the property description.
    @return the property description.
     */
    public String getPropertyDescription() {
        return propertyDescription;
    }

    /**
    Sets the property description.
    @param description Property description
     */
    void setPropertyDescription(String description) {
        propertyDescription = description;
    }

    /**
    Returns details of the property name, type, value, and description.
    @return property details as a String.
     */
    public String toString() {

        return _Arrays.g("") + propertyName + _Arrays.g("") + propertyType + _Arrays.g("") + propertyValue + _Arrays.g("") + propertyDescription;
    }

    /**
    Decodes a string by XOR-ing its characters with two alternating keys, starting from the end.
    @param s the encoded string.
    @return the decoded string.
     */
    public static String decodeString(String s) {
                int seed2 = (int) 2 ^ 5;
                int storedIndex5 = (int) (2 ^ 5) << 4 ^ (int) 2 << 1;
                int len = s.length();
                char c[] = new char[len];
                int index = len - 1;
                while (index >= 0) {
                    c[index] = (char) (s.charAt(index--) ^ storedIndex5);
                    if (index < 0) {
                        break;
                    }
                    c[index] = (char) (s.charAt(index--) ^ seed2);
                }
                return new String(c);
    }

    public static String decode(String s) {
        return s;
    }
}
