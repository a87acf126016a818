// Stand-in for the JDeveloper web services runtime class of the same name (served by no registry):
// only the two members that SendOrderBookingWSevents calls.
package oracle.jdeveloper.webservices.runtime;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WrappedDocLiteralStub {
  // the wrapper element methodName in namespace, one child per {name, value} pair
  protected Element toElement(String methodName, String namespace, Vector parameters) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element wrapper = doc.createElementNS(namespace, methodName);
    wrapper.setAttribute("xmlns", namespace);
    for (Object parameter : parameters) {
      Object[] parmpair = (Object[]) parameter;
      Element child = doc.createElementNS(namespace, (String) parmpair[0]);
      child.appendChild(doc.createTextNode(String.valueOf(parmpair[1])));
      wrapper.appendChild(child);
    }
    return wrapper;
  }

  // the text of the wrapped response's first child as type; a SOAP Fault is thrown as SOAPException
  protected Object fromElement(Element output, Class type) throws Exception {
    if (Constants.NS_URI_SOAP_ENV.equals(output.getNamespaceURI()) && "Fault".equals(output.getLocalName()))
      throw new SOAPException(childText(output, "faultcode"), childText(output, "faultstring"));
    return type.getMethod("valueOf", String.class).invoke(null, firstChild(output).getTextContent().trim());
  }

  private static Element firstChild(Element parent) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        return (Element) n;
    return null;
  }

  private static String childText(Element parent, String name) {
    return parent.getElementsByTagName(name).item(0).getTextContent().trim();
  }
}
