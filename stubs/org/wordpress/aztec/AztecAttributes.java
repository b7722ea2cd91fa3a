// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The HTML attributes of an element in the editor, looked up by name.
 */
public class AztecAttributes extends AttributesImpl {

    public AztecAttributes() {
    }

    public AztecAttributes(Attributes attributes) {
        super(attributes);
    }

    public void setValue(String name, String value) {
        int index = getIndex(name);
        if (index == -1) {
            addAttribute("", name, name, "string", value);
        } else {
            setValue(index, value);
        }
    }

    public boolean hasAttribute(String name) {
        return getIndex(name) != -1;
    }
}
