// Stand-in for the frame server behind URLsearch and DownloadData (frames.example): a small HTTP
// server on 127.0.0.1 that serves a folder of frame folders. It answers the SOAP 1.1 call
// ns_psmframelist/get_frame_name_list at /psm/ws_psmframelist.asmx with the names of the
// sub-folders it holds (the entries stored under the name "frames") and serves each folder's
// files at /frames/<name>/<file>. The app's host names stay: a run points the JVM's HTTP proxy
// at this server (useAsHttpProxy), so requests arrive with the full URL as their request URI.
package frameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class FrameServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "ns_psmframelist";
    static final String METHOD = "get_frame_name_list";
    /** The name the folder's entries are stored under (also the first path segment of files). */
    static final String LIST_NAME = "frames";

    private final File folder;
    private final HttpServer server;

    private FrameServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on an ephemeral port of 127.0.0.1 serving the frame folders in folder. */
    public static FrameServer start(File folder) throws IOException {
        return new FrameServer(folder);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sets http.proxyHost=127.0.0.1 and http.proxyPort=this port for the whole JVM. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The path of an absolute request URI (through the proxy) or of a path-only one.
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("/psm/ws_psmframelist.asmx".equals(path) && "POST".equals(method)) {
                soap(ex);
                return;
            }
            String[] parts = path.split("/", -1);
            if (parts.length == 4 && parts[0].isEmpty() && LIST_NAME.equals(parts[1])
                    && ("GET".equals(method) || "HEAD".equals(method))
                    && isName(parts[2]) && isName(parts[3])) {
                File file = new File(new File(folder, parts[2]), parts[3]);
                if (file.isFile()) {
                    String type = file.getName().endsWith(".png") ? "image/png"
                            : file.getName().endsWith(".txt") ? "text/plain" : "application/octet-stream";
                    send(ex, 200, type, "HEAD".equals(method) ? null : Files.readAllBytes(file.toPath()));
                    return;
                }
            }
            send(ex, 404, "text/plain", "Not found".getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    private static boolean isName(String s) {
        return !s.isEmpty() && !s.equals(".") && !s.equals("..");
    }

    private void soap(HttpExchange ex) throws IOException {
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        if (action == null || !(NS + "/" + METHOD).equals(action.replace("\"", ""))) {
            fault(ex, "soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: "
                    + action + ".");
            return;
        }
        Element call;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(in);
            Element env = doc.getDocumentElement();
            Element body = ENV.equals(env.getNamespaceURI()) && "Envelope".equals(env.getLocalName())
                    ? child(env, ENV, "Body") : null;
            call = body == null ? null : child(body, null, null);
        } catch (Exception e) {
            fault(ex, "soap:Client", "Server was unable to read request. " + e.getMessage());
            return;
        }
        if (call == null || !NS.equals(call.getNamespaceURI()) || !METHOD.equals(call.getLocalName())) {
            fault(ex, "soap:Client", "The request holds no " + NS + " " + METHOD + " call.");
            return;
        }
        // Like a .NET service, a parameter counts only in the method's namespace.
        Element name = child(call, NS, "name");
        List<String> names = new ArrayList<>();
        File[] dirs = folder.listFiles(File::isDirectory);
        if (name != null && LIST_NAME.equals(name.getTextContent()) && dirs != null)
            for (File d : dirs)
                names.add(d.getName());
        Collections.sort(names);
        StringBuilder sb = new StringBuilder("<" + METHOD + "Response xmlns=\"" + NS + "\"><"
                + METHOD + "Result>");
        for (String n : names)
            sb.append("<string>").append(escape(n)).append("</string>");
        sb.append("</" + METHOD + "Result></" + METHOD + "Response>");
        send(ex, 200, "text/xml; charset=utf-8", envelope(sb.toString()));
    }

    private static Element child(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null
                    || (localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))))
                return (Element) n;
        return null;
    }

    private static void fault(HttpExchange ex, String code, String text) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code
                + "</faultcode><faultstring>" + escape(text) + "</faultstring></soap:Fault>"));
    }

    private static byte[] envelope(String body) throws IOException {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length == 0 ? -1 : data.length);
        if (data != null && data.length > 0)
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
