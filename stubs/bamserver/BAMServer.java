// Stand-in for Oracle BAM (served by no registry): a small working server for the DataObjectOperations
// web service that SendOrderBookingWSevents calls, and for the connection check of BAMServerConnection.
// Its port, login and data objects come from a properties file (stubs/bamserver/bam.properties); rows are
// kept in memory. Start: java -cp <the jar> bamserver.BAMServer stubs/bamserver/bam.properties
package bamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BAMServer implements HttpHandler {
  static final String PATH = "/OracleBAM/Services/DataObject/DataObjectOperations.asmx";
  static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  static final String BAM_NS = "http://xmlns.oracle.com/integration/bam";
  static final List<String> OPERATIONS = Arrays.asList("insert", "update", "upsert", "delete");

  public final Map<String, List<String>> columns = new HashMap<>();
  public final Map<String, List<Map<String, String>>> rows = new HashMap<>();
  private final String login;
  private final HttpServer server;

  public BAMServer(String propertiesFile) throws IOException {
    Properties settings = new Properties();
    try (Reader reader = new FileReader(propertiesFile)) {
      settings.load(reader);
    }
    String userPassword = settings.getProperty("user") + ":" + settings.getProperty("password");
    login = "Basic " + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8));
    for (String name : settings.stringPropertyNames())
      if (name.startsWith("/")) {
        columns.put(name, Arrays.asList(settings.getProperty(name).trim().split("\\s*,\\s*")));
        rows.put(name, new ArrayList<>());
      }
    int port = Integer.parseInt(settings.getProperty("port"));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this);
    server.start();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    new BAMServer(args[0]);
    System.out.println("Oracle BAM stand-in started with " + args[0]);
  }

  public void handle(HttpExchange exchange) throws IOException {
    int code = 200;
    String answer = "";
    if (!login.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      code = 401;
      exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"OracleBAM\"");
    } else if ("POST".equals(exchange.getRequestMethod())) {
      if (!PATH.equalsIgnoreCase(exchange.getRequestURI().getPath()))
        code = 404;
      else {
        try {
          answer = operate(exchange.getRequestBody());
        } catch (Exception e) {
          code = 500;
          answer = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.getMessage())
                   + "</faultstring></soap:Fault>";
        }
        answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\">"
                 + "<soap:Body>" + answer + "</soap:Body></soap:Envelope>";
      }
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  // applies the body entry's operation to its data object; an error names the cause
  String operate(InputStream request) throws Exception {
    Element body = (Element) parse(request).getElementsByTagNameNS(SOAP_NS, "Body").item(0);
    Element operation = children(body).get(0);
    String name = operation.getLocalName();
    String dataObject = text(operation, "dataObject");
    try {
      Element payload;
      try {
        payload = parse(new ByteArrayInputStream(text(operation, "xmlPayload").getBytes(StandardCharsets.UTF_8)))
                  .getDocumentElement();
      } catch (Exception e) {
        throw new Exception("payload is not XML: " + e.getMessage());
      }
      if ("Batch".equals(name))
        for (Element row : children(payload))
          apply(row.getAttribute("operation"), dataObject, row.getAttribute("keys"), row);
      else
        apply(name.toLowerCase(), dataObject, text(operation, "keysCSV"), payload);
    } catch (Exception e) {
      throw new Exception(("Insert".equals(name) ? "Error inserting into DataObject " : "Error updating DataObject ")
                          + dataObject + ": " + e.getMessage());
    }
    return "<" + name + "Response xmlns=\"" + BAM_NS + "\"><" + name + "Result>true</" + name + "Result></"
           + name + "Response>";
  }

  // insert, update, upsert or delete of one payload row, matched on the keysCSV columns
  void apply(String operation, String dataObject, String keysCSV, Element row) throws Exception {
    List<Map<String, String>> table = rows.get(dataObject);
    if (table == null)
      throw new Exception("unknown data object");
    if (!OPERATIONS.contains(operation))
      throw new Exception("unknown operation " + operation);
    Map<String, String> values = new LinkedHashMap<>();
    for (Element column : children(row)) {
      if (!columns.get(dataObject).contains(column.getTagName()))
        throw new Exception("unknown column " + column.getTagName());
      values.put(column.getTagName(), column.getTextContent());
    }
    Map<String, String> touched = null;
    if (!"insert".equals(operation)) {
      List<String> keys = Arrays.asList(keysCSV.trim().split("\\s*,\\s*"));
      for (String key : keys)
        if (!values.containsKey(key))
          throw new Exception("MissingKeyColumnValue: " + key);
      for (Iterator<Map<String, String>> it = table.iterator(); it.hasNext(); ) {
        Map<String, String> candidate = it.next();
        if (keys.stream().allMatch(key -> values.get(key).equals(candidate.get(key)))) {
          touched = candidate;
          if ("delete".equals(operation))
            it.remove();
          else
            candidate.putAll(values);
        }
      }
    }
    if ("insert".equals(operation) || ("upsert".equals(operation) && touched == null))
      table.add(touched = values);
    System.out.println(operation + " " + dataObject + " " + (touched == null ? "no matching row" : touched));
  }

  static Document parse(InputStream xml) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(xml);
  }

  static List<Element> children(Element parent) {
    List<Element> elements = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        elements.add((Element) n);
    return elements;
  }

  // the text of the named child, "" when there is none
  static String text(Element parent, String name) {
    NodeList found = parent.getElementsByTagNameNS("*", name);
    return found.getLength() == 0 ? "" : found.item(0).getTextContent();
  }

  static String escape(String text) {
    return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
