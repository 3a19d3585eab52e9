// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served): writes a SOAP 1.1
// request envelope around one SoapObject and reads the reply body back into SoapObjects (or a
// SoapFault).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the method element's namespace is the default one, so its parameters share it,
     *  and values go untyped. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first child of the reply's response element; a Fault reply is thrown. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        // With more than one child, only the first is returned, while ksoap2 returns them all in a
        // Vector.
        if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
            return null;
        return ((SoapObject) bodyIn).getProperty(0);
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"")
                .append(XSI).append("\" xmlns:xsd=\"").append(XSD).append("\"><soap:Body>");
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo p : bodyOut.properties) {
            sb.append('<').append(p.name);
            if (p.value == null) {
                sb.append(" xsi:nil=\"true\"/>");
                continue;
            }
            if (!dotNet && p.value instanceof String)
                sb.append(" xsi:type=\"xsd:string\"");
            sb.append('>').append(escape(String.valueOf(p.value))).append("</").append(p.name).append('>');
        }
        return sb.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        // Header entries are skipped, while ksoap2 keeps them in headerIn.
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName()))
            skip(parser);
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        if (parser.nextTag() != XmlPullParser.START_TAG)
            return;
        if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
            String code = null, text = null;
            // Only faultcode and faultstring are kept, while ksoap2 also reads faultactor and
            // detail.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("faultcode".equals(parser.getName()))
                    code = parser.nextText();
                else if ("faultstring".equals(parser.getName()))
                    text = parser.nextText();
                else
                    skip(parser);
            }
            bodyIn = new SoapFault(code, text);
        } else {
            bodyIn = read(parser);
        }
    }

    /** Reads the element the parser stands on: text alone gives a String, else a SoapObject. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject o = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                PropertyInfo p = new PropertyInfo();
                p.setName(parser.getName());
                p.setValue(read(parser));
                o.addProperty(p);
            } else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT
                    || type == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of reply");
            }
        }
        if (o.getPropertyCount() == 0 && text.toString().trim().length() > 0)
            return text.toString();
        return o;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        for (int depth = 1; depth > 0; ) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG)
                depth++;
            else if (type == XmlPullParser.END_TAG)
                depth--;
            else if (type == XmlPullParser.END_DOCUMENT)
                throw new XmlPullParserException("unexpected end of reply");
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
