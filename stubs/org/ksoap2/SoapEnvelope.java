// Stand-in for ksoap2's SOAP envelope base type (ksoap2 is not served): the SOAP version constant
// and the two steps the transport needs, writing the request and reading the reply.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * ksoap2 writes the request to an XmlSerializer, while this stub's toXml returns it as one string.
 */
public abstract class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    protected final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document. */
    public abstract String toXml();

    /** Reads a reply document whose parser stands before its first tag. */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
