// Stand-in for ksoap2's SoapObject (ksoap2 is not served): an element with a namespace and name
// and an ordered list of child properties (a text child's value is its String, an element with
// child elements is a SoapObject).
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    final String namespace;
    final String name;
    final ArrayList<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /**
     * Text values come back as String here, while ksoap2 returns SoapPrimitive for them.
     */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }
}
