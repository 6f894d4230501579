/*
 * Holds a contact's name and number, which can be stored as one text line and compared by number
 * alone.
 */
package com.app.autocallrecorder.model;

import java.io.Serializable;

public class ContactEntry implements Serializable {
    public String name;
    public String number;
    /**
     * This field is transient, so the selection state is not kept when the entry is serialized.
     */
    public transient boolean selected;

    @Override
    public int hashCode() {
        // Hash the same normalized form that equals() compares
        String num = number.replace(" ", "");
        // Only the last ten characters are kept, so "+1 555 123 4567" becomes "+15551234567" and
        // then "5551234567", which matches "555 123 4567".
        if (num.length() > 10) {
            num = num.substring(num.length() - 10);
        }
        return num.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        String num1 = number;
        String num2 = ((ContactEntry) obj).number;
        num1 = num1.replace(" ", "");
        num2 = num2.replace(" ", "");
        if (num1.length() > 10) {
            num1 = num1.substring(num1.length() - 10);
        }
        if (num2.length() > 10) {
            num2 = num2.substring(num2.length() - 10);
        }
        return num1.equals(num2);
    }

    @Override
    public String toString() {
        // Prefs.saveContacts stores this name;number form, and loadContacts splits it again on the
        // semicolon.
        return name + ";" + number;
    }
}
