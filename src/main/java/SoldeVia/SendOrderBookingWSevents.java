/*
 * Sends order-booking events to a BAM data-object web service over SOAP, and runs a command-line
 * load generator that uses it. Each operation method packs named string parameters into one
 * document-literal body entry and posts it over the instance's shared HTTP connection to the
 * current endpoint. It then unwraps a Boolean from the first reply entry. The static helpers build
 * the XML row payloads, sort failures and print usage. main checks the server with a separate
 * connection, then replays an eight-step event sequence per simulated instance: it inserts a
 * timestamp row at step 0, updates it at later steps and upserts a summary row at step 7.
 */
package SoldeVia;

import com.collaxa.cube.engine.sensor.sa.publisher.bam.BAMServerConnection;

import java.net.URL;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import oracle.jdeveloper.webservices.runtime.WrappedDocLiteralStub;

import org.apache.soap.Body;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.messaging.Message;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.w3c.dom.Element;

/**
 * The five operation methods share one structure and differ only in operation name, SOAP action
 * and parameter list; both fields are read on every call, so changes made through setEndpoint or
 * to the connection's credentials apply from the next call on.
 */
public class SendOrderBookingWSevents extends WrappedDocLiteralStub  {
  // change the endpoint to point to the host/port for your bam server
  private String _endpoint = "http://localhost/OracleBAM/Services/DataObject/DataObjectOperations.asmx";
  /**
   * Created once per instance in the constructor and set as the transport of every message, so
   * credentials set on it in main go out with each request.
   */
  private SOAPHTTPConnection m_httpConnection = null;
  private SOAPMappingRegistry m_smr = null;

  // connection per instance
  public SendOrderBookingWSevents() {
    m_httpConnection = new SOAPHTTPConnection();
  }

  public String getEndpoint() {
    return _endpoint;
  }

  /**
   * No check happens here; a malformed value surfaces as a MalformedURLException from the URL
   * constructor at the start of the next operation call.
   */
  public void setEndpoint(String val) {
    _endpoint = val;
  }

  /**
   * Returns the field itself, so main can set user name and password on the transport that all
   * later calls use.
   */
  public SOAPHTTPConnection getConnection() {
    return m_httpConnection;
  }

  /**
   * The data-object path and payload become the parameters dataObject and xmlPayload, in that
   * order, and the inherited toElement wraps them into one element named after the operation in
   * the bam namespace. Network, SOAP and conversion failures propagate to the caller as
   * exceptions.
   */
  public boolean Insert(String dataObject,String xmlPayload) throws Exception {
    // Built per call from the current endpoint, so a setEndpoint between calls takes effect
    // without recreating the stub.
    URL url = new URL(_endpoint);
    Envelope envelope = new Envelope();
    Body body = new Body();
    Vector bodyEntries = new Vector();
    String methodName = "Insert";
    String elemNS = "http://xmlns.oracle.com/integration/bam";
    String elemName = "";
    Vector parameters = new Vector();
    Object[] parmpair = null;
    String methodURI = "http://xmlns.oracle.com/integration/bam/Insert";

    // add elemName and element
    elemName = "dataObject";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = dataObject;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "xmlPayload";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = xmlPayload;
    parameters.add(parmpair);

    // Marshall the element
    bodyEntries.addElement(toElement(methodName,
                                     elemNS,
                                     parameters));
    body.setBodyEntries(bodyEntries);
    envelope.setBody(body);
    Message message = new Message();
    message.setSOAPTransport(m_httpConnection);
    // methodURI is sent as the SOAP action and, like methodName, must match the operation or the
    // server receives a mismatched request.
    message.send(url,
                 methodURI,
                 envelope);

    // Get response
    envelope = message.receiveEnvelope();
    body = envelope.getBody();
    bodyEntries = body.getBodyEntries();

    // unmarshall
    Element output = (Element)bodyEntries.elementAt(0);
    // Only the first reply body entry is read; an empty body makes elementAt(0) throw
    // ArrayIndexOutOfBoundsException, and the inherited fromElement turns the element into a
    // Boolean whose primitive value is returned.
    Class outputType = Boolean.class;
    return ((Boolean)fromElement(output,
                                 outputType)).booleanValue();
  }


  /**
   * Sends the same two parameters as Insert, under the Batch operation name and SOAP action, and
   * reads the reply the same way.
   */
  public boolean Batch(String dataObject,String xmlPayload) throws Exception {
    URL url = new URL(_endpoint);
    Envelope envelope = new Envelope();
    Body body = new Body();
    Vector bodyEntries = new Vector();
    String methodName = "Batch";
    String elemNS = "http://xmlns.oracle.com/integration/bam";
    String elemName = "";
    Vector parameters = new Vector();
    Object[] parmpair = null;
    String methodURI = "http://xmlns.oracle.com/integration/bam/Batch";

    // add elemName and element
    elemName = "dataObject";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = dataObject;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "xmlPayload";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = xmlPayload;
    parameters.add(parmpair);

    // Marshall the element
    bodyEntries.addElement(toElement(methodName,
                                     elemNS,
                                     parameters));
    body.setBodyEntries(bodyEntries);
    envelope.setBody(body);
    Message message = new Message();
    message.setSOAPTransport(m_httpConnection);
    message.send(url,
                 methodURI,
                 envelope);

    // Get response
    envelope = message.receiveEnvelope();
    body = envelope.getBody();
    bodyEntries = body.getBodyEntries();

    // unmarshall
    Element output = (Element)bodyEntries.elementAt(0);
    Class outputType = Boolean.class;
    return ((Boolean)fromElement(output,
                                 outputType)).booleanValue();
  }

  /**
   * Adds keysCSV between dataObject and xmlPayload; main passes the single column name _instanceId
   * here.
   */
  public boolean Upsert(String dataObject,String keysCSV,String xmlPayload) throws Exception {
    URL url = new URL(_endpoint);
    Envelope envelope = new Envelope();
    Body body = new Body();
    Vector bodyEntries = new Vector();
    String methodName = "Upsert";
    String elemNS = "http://xmlns.oracle.com/integration/bam";
    String elemName = "";
    Vector parameters = new Vector();
    Object[] parmpair = null;
    String methodURI = "http://xmlns.oracle.com/integration/bam/Upsert";

    // add elemName and element
    elemName = "dataObject";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = dataObject;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "keysCSV";
    // Parameters are marshalled in the order they are added to the vector, so dataObject, keysCSV,
    // xmlPayload is the element order on the wire.
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = keysCSV;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "xmlPayload";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = xmlPayload;
    parameters.add(parmpair);

    // Marshall the element
    bodyEntries.addElement(toElement(methodName,
                                     elemNS,
                                     parameters));
    body.setBodyEntries(bodyEntries);
    envelope.setBody(body);
    Message message = new Message();
    message.setSOAPTransport(m_httpConnection);
    message.send(url,
                 methodURI,
                 envelope);

    // Get response
    envelope = message.receiveEnvelope();
    body = envelope.getBody();
    bodyEntries = body.getBodyEntries();

    // unmarshall
    Element output = (Element)bodyEntries.elementAt(0);
    Class outputType = Boolean.class;
    return ((Boolean)fromElement(output,
                                 outputType)).booleanValue();
  }

  /**
   * Same three parameters and reply handling as Upsert, sent under the Update name and action;
   * main uses it for every event step after the first.
   */
  public boolean Update(String dataObject,String keysCSV,String xmlPayload) throws Exception {
    URL url = new URL(_endpoint);
    Envelope envelope = new Envelope();
    Body body = new Body();
    Vector bodyEntries = new Vector();
    String methodName = "Update";
    String elemNS = "http://xmlns.oracle.com/integration/bam";
    String elemName = "";
    Vector parameters = new Vector();
    Object[] parmpair = null;
    String methodURI = "http://xmlns.oracle.com/integration/bam/Update";

    // add elemName and element
    elemName = "dataObject";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = dataObject;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "keysCSV";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = keysCSV;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "xmlPayload";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = xmlPayload;
    parameters.add(parmpair);

    // Marshall the element
    bodyEntries.addElement(toElement(methodName,
                                     elemNS,
                                     parameters));
    body.setBodyEntries(bodyEntries);
    envelope.setBody(body);
    Message message = new Message();
    message.setSOAPTransport(m_httpConnection);
    message.send(url,
                 methodURI,
                 envelope);

    // Get response
    envelope = message.receiveEnvelope();
    body = envelope.getBody();
    bodyEntries = body.getBodyEntries();

    // unmarshall
    Element output = (Element)bodyEntries.elementAt(0);
    Class outputType = Boolean.class;
    return ((Boolean)fromElement(output,
                                 outputType)).booleanValue();
  }

  /**
   * Same three-parameter shape as Update, under the Delete name and action.
   */
  public boolean Delete(String dataObject,String keysCSV,String xmlPayload) throws Exception {
    URL url = new URL(_endpoint);
    Envelope envelope = new Envelope();
    Body body = new Body();
    Vector bodyEntries = new Vector();
    String methodName = "Delete";
    String elemNS = "http://xmlns.oracle.com/integration/bam";
    String elemName = "";
    Vector parameters = new Vector();
    Object[] parmpair = null;
    String methodURI = "http://xmlns.oracle.com/integration/bam/Delete";

    // add elemName and element
    elemName = "dataObject";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = dataObject;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "keysCSV";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = keysCSV;
    parameters.add(parmpair);

    // add elemName and element
    elemName = "xmlPayload";
    parmpair = new Object[2];
    parmpair[0] = elemName;
    parmpair[1] = xmlPayload;
    parameters.add(parmpair);

    // Marshall the element
    bodyEntries.addElement(toElement(methodName,
                                     elemNS,
                                     parameters));
    body.setBodyEntries(bodyEntries);
    envelope.setBody(body);
    Message message = new Message();
    message.setSOAPTransport(m_httpConnection);
    message.send(url,
                 methodURI,
                 envelope);

    // Get response
    envelope = message.receiveEnvelope();
    body = envelope.getBody();
    bodyEntries = body.getBodyEntries();

    // unmarshall
    Element output = (Element)bodyEntries.elementAt(0);
    Class outputType = Boolean.class;
    return ((Boolean)fromElement(output,
                                 outputType)).booleanValue();
  }

  /**
   * Returns true for three cases: a SOAPException with fault code SOAP-ENV:Protocol, a soap:Server
   * fault whose text contains the unable-to-connect message, or a non-SOAP exception whose whole
   * text is the refused-connection message. Every other case returns false.
   */
  public static boolean isBamDown(Exception _ex)
  {
    if (_ex instanceof SOAPException) {
      SOAPException sex = (SOAPException) _ex;
      if (sex.getFaultCode().equals("SOAP-ENV:Protocol"))
        return true;
      else if (sex.getFaultCode().equals("soap:Server"))
      {
        String ssex = sex.toString();
        if (ssex.indexOf("You are unable to connect to the Oracle BAM services") != -1)
          return true;
        else
          return false;
      }
      else
        return false;
    }
    else if (_ex.toString().equals("java.net.ConnectException: Connection refused"))
    {
      return true;
    }
    else
      return false;
  }

  /**
   * Builds one timestamp row holding the instance id and the time of one event step, for the
   * timestamp data object.
   */
  public static String getBPELOrderBookingTimestampXML(int event, int _inst_id, Calendar _now)
  {
    Date nows = _now.getTime();
    Format formatter;
    formatter = new SimpleDateFormat("yyyy-MM-dd");
    String fDateTime = formatter.format(nows);
    formatter = new SimpleDateFormat("HH:mm:ss.SSS");
    // Date and time are joined with T, and a fixed -04:00 offset is appended regardless of the
    // Calendar's own zone, giving the shape yyyy-MM-ddTHH:mm:ss.SSS-04:00.
    fDateTime = fDateTime + "T" + formatter.format(nows) + "-04:00";
    String timestampElementName = "_receiveInput_TS";
    // Steps 0 to 7 map to the eight step columns in the order main sends them; any other value
    // yields the element errorCondition.
    switch (event)
    {
      case 0:
        timestampElementName = "_receiveInput_TS";
        break;
      case 1:
        timestampElementName = "_invokeSM_TS";
        break;
      case 2:
        timestampElementName = "_invokeRD_TS";
        break;
      case 3:
        timestampElementName = "_receiveSM_TS";
        break;
      case 4:
        timestampElementName = "_receiveRD_TS";
        break;
      case 5:
        timestampElementName = "_invokePOA_TS";
        break;
      case 6:
        timestampElementName = "_receivePOA_TS";
        break;
      case 7:
        timestampElementName = "_callbackClient_TS";
        break;
      default:
        timestampElementName = "errorCondition";
        break;
    }
    // The row carries the id and exactly one timestamp element, so each Update sent at a later
    // step supplies only that step's column.
    String xmlPayload =  "<_BPELOrderBookingTimestamp>"+
      "<_instanceId>"+_inst_id+"</_instanceId>"+
      "<"+timestampElementName+">"+fDateTime+"</"+timestampElementName+">"+
      "</_BPELOrderBookingTimestamp>";
    return (xmlPayload);
  }  

  /**
   * Builds a summary row whose supplier, status and prices are drawn at random, with the time
   * formatted as in the timestamp payload.
   */
  public static String getBPELOrderBookingDataObjectXML(int event, int _inst_id, Calendar _now)
  {
    Random rand = new Random();
    Date nows = _now.getTime();
    Format formatter;
    int SupplierPrice, OrderPrice;
    formatter = new SimpleDateFormat("yyyy-MM-dd");
    String fDateTime = formatter.format(nows);
    formatter = new SimpleDateFormat("HH:mm:ss.SSS");
    fDateTime = fDateTime + "T" + formatter.format(nows) + "-04:00";
    // Two independent random draws are compared to choose between two price bands, so neither band
    // is picked with fixed half-and-half odds.
    if (rand.nextInt(10)<rand.nextInt(20))
    {
      // First band: supplier price 2900 to 4999 and order price 3000 to 5999, so profit can be
      // negative, for example 3000 - 4999 = -1999.
      SupplierPrice = 2900+rand.nextInt(2100);
      OrderPrice = 3000+rand.nextInt(3000);
    }
    else
    {
      // Second band: supplier price 2200 to 3299 and order price 3300 to 5299, so profit is at
      // least 3300 - 3299 = 1.
      SupplierPrice = 2200+rand.nextInt(1100);
      OrderPrice = 3300+rand.nextInt(2000);
    }
    String SupplierName;
    if (rand.nextInt(10)<rand.nextInt(20))
      SupplierName = "SelectManufacturing";
    else
      SupplierName = "RapidDistributors";
    String OrderStatus;
    if (rand.nextInt(15)>rand.nextInt(10))
      OrderStatus = "Accepted";
    else
      OrderStatus = "Rejected";
    // Profit is derived, not drawn: with supplier 3100 and order 4500 the row carries _Profit
    // 1400.
    String xmlPayload = "<_BPELOrderBookingDataObject>"+
      "<_instanceId>"+_inst_id+"</_instanceId>"+
      "<_processName>FromJ2EE_WS</_processName>"+
      "<_SupplierName>"+SupplierName+"</_SupplierName>"+
      "<_OrderStatus>"+OrderStatus+"</_OrderStatus>"+
      "<_updaterName>FromJ2EE_WS</_updaterName>"+
      "<_OrderDateTime>"+fDateTime+"</_OrderDateTime>"+
      "<_SupplierPrice>"+SupplierPrice+"</_SupplierPrice>"+
      "<_OrderPrice>"+OrderPrice+"</_OrderPrice>"+
      "<_Profit>"+(OrderPrice-SupplierPrice)+"</_Profit>"+
      "</_BPELOrderBookingDataObject>";
    return (xmlPayload);
  }

  /**
   * Prints a diagnosis for the exception, then always prints its text and stack trace to standard
   * output and error.
   */
  public static void showException(Exception _exc)
  {
    if (_exc instanceof SOAPException) {
      if (isBamDown(_exc))
        System.out.println("BAM is not available.");
      else
      {
        // These two hints are alternatives matched on substrings of the exception text; a fault
        // matching neither prints no hint.
        if (_exc.toString().indexOf("Error inserting into DataObject") != -1)
          System.out.println("BAM Insert operation failed: webservice payload does not match BAM dataobject schema.");
        else if (_exc.toString().indexOf("Error updating DataObject") != -1)
          System.out.println("BAM Update operation failed.");
        // A separate if rather than an else-if, so a missing-key message can print alongside an
        // insert or update hint.
        if (_exc.toString().indexOf("MissingKeyColumnValue") != -1)
          System.out.println("One or more BAM dataobject key columns are missing from the webservice payload.");
        System.out.println("Fault Code = "+((SOAPException) _exc).getFaultCode());
        System.out.println("Exception = "+_exc.toString());
      }
    }
    else if (_exc.toString().equals("java.net.ConnectException: Connection refused"))
      System.out.println("BAM is not available.");
    else
      System.out.println("Exception = "+_exc.toString());
    // Reached for every exception type, so the text is printed again even after the branches
    // above.
    System.out.println("Error = "+_exc.toString());
    System.out.println("Error Stack Trace:");
    _exc.printStackTrace();
    return;
  }

  public static void ShowUsage()
  {
    System.out.println("\n**  BAM is assumed to be hosted on http://localhost:80 **");
    System.out.println("Usage:");
    // Argument order matches main's parsing: positions 0 to 2 are required, 3 to 6 are optional.
    System.out.println("  java SendOrderBookingWSevents domain user password delay instances no_of_loops random\n");
    return;
  }

  public static void main(String[] args) {
    int inst_s = 0, inst_no = 0;
    boolean status;
    int random = 0;   // when negative, all instances send their events in step
    SendOrderBookingWSevents service;
    String domain, password, user,testPayload;
    String bamserver = "localhost";
    String bamport = "80";
    boolean bamssl = false;
    Random rand = new Random();

    int numberOfEvents = 8;
    int noLoops = 1;
    boolean infLoop = false;
    int delay = 100;
    int instances=1;
    ShowUsage();
    // With fewer than three arguments only the usage text is printed and no connection is made.
    if (args.length <= 2)
      return;

    try {
      // Parsing runs from the last optional argument to the first; a non-numeric value throws
      // NumberFormatException into the catch below, and the run ends before any traffic.
      if (args.length >= 7)
        random = Integer.parseInt(args[6]);
      if (args.length >= 6)
        noLoops = Integer.parseInt(args[5]);
      if (args.length >= 5)
        instances = Integer.parseInt(args[4]);
      if (args.length >= 4)
        delay = Integer.parseInt(args[3]);
      password = args[2];
      user = args[1];
      domain = args[0];
      // The literal text null stands for no domain, which makes the connection user name "/"
      // followed by the user.
      if ("null".equals(domain)) domain = "";
      // Clamping matters because a negative delay would make delay2 negative, and Thread.sleep
      // throws IllegalArgumentException on a negative value.
      if (delay <= 0) delay = 0;
      if (noLoops <= 0) noLoops = 1;
      if (instances <= 0) instances = 1;
      // Staggering is set up only for two or more instances and a non-negative random argument:
      // inst_s, in 0 to instances-1, counts the lagging instances, and inst_no, in 0 to 6, is how
      // many steps they lag.
      if ((random < 0) || (instances < 2)) random = 0;
      else
      {
        inst_s = rand.nextInt(instances);
        inst_no = rand.nextInt(7);
      }
    }
    catch (Exception parse_exc)
    {
      System.out.println("Exception parsing command line inputs, using defaults");
      System.out.println("No of command line inputs = "+args.length+"\n"+args.toString());
      parse_exc.printStackTrace();
      System.out.println("............");
      return;
    }
    System.out.println("\n\nUsing command line inputs = "+args.length);
    System.out.println("BAM Server = "+bamserver+", domain = "+domain+", user = "+user+", password = ****");
    System.out.println("delay = "+delay+", iterations = "+noLoops+", instances = "+instances);
    try {
      // The credentials are checked through a separate server connection first; a failure here
      // jumps to showException before any event is sent.
      BAMServerConnection BAMConnection = new BAMServerConnection(bamserver,bamport,bamssl);
      BAMConnection.setCredentials(user,
                                   password,
                                   domain);
      BAMConnection.testConnection();
      BAMConnection.close();
      service = new SendOrderBookingWSevents();
      service.setEndpoint("http://localhost:80/oraclebam/services/dataobject/dataobjectoperations.asmx");
      // The user name is built as domain/user.
      service.getConnection().setUserName((domain+"/"+user));
      service.getConnection().setPassword(password);
      do {
        // Per-instance current step and current row id, indexed by instance position.
        int insts_s[] = new int[instances];
        int insts_id[] = new int[instances];
        for (int z=0;z<noLoops;z++)
        {
          for (int y=0;y<numberOfEvents;y++)
          {
            for (int x=0;x<instances;x++)
            {
              // Lagging instances run inst_no steps behind, and a negative step is skipped.
              // Example: with instances 3, inst_s 2 and inst_no 3, instances 0 and 1 send steps 0
              // to 4 while y runs 3 to 7, and instance 2 sends steps 0 to 7.
              if (x < inst_s)
                insts_s[x] = y-inst_no;
              else
                insts_s[x] = y;
              // A fresh random id in 0 to 999998 is drawn at step 0, so each pass of z starts new
              // rows; later steps reuse that id as the update key.
              if (insts_s[x]  == 0)
                insts_id[x] = rand.nextInt(999999);
              if (insts_s[x] >= 0)
              {
                // For delay 100 the pause is 50 plus a random 0 to 49, that is 50 to 99 ms; when
                // delay/2 is 0 the pause is 0.
                int delay2 = (delay/2 > 0 ? rand.nextInt(delay/2) : 0)+(delay/2);
                testPayload = getBPELOrderBookingTimestampXML(insts_s[x],insts_id[x],Calendar.getInstance());
                // Step 0 creates the timestamp row; every later step updates the row matched on
                // _instanceId.
                if (insts_s[x]  == 0)
                  status = service.Insert("/StudentLab/BPELOrderBookingTimestamp", testPayload);
                else
                  status = service.Update("/StudentLab/BPELOrderBookingTimestamp", "_instanceId", testPayload);
                // The last step also writes the summary row for the same id; status then shows the
                // upsert result, not the update result.
                if (insts_s[x] == 7)
                {
                  testPayload = getBPELOrderBookingDataObjectXML(insts_s[x],insts_id[x],Calendar.getInstance());
                  status = service.Upsert("/StudentLab/BPELOrderBookingDataObject", "_instanceId", testPayload);
                }
                System.out.println("\nTime = "+Calendar.getInstance().getTime()+"\n iter# "+z+" inst# "+x+" event#"+" "+insts_s[x]+" inst_Id "+insts_id[x]+" Status = "+status);
                Thread.sleep(delay2);
              }              
            }
          }
          // Catch-up pass for the lagging instances: continuing the example above, y runs 5 to 7,
          // so instances 0 and 1 send their remaining steps 5, 6 and 7. With inst_no 0 the loop
          // runs zero times.
          for (int y=(numberOfEvents-inst_no);y<numberOfEvents;y++)
          {
            for (int x=0;x<inst_s;x++)
            {
              insts_s[x] = y;
              if (insts_s[x] >= 0)
              {
                int delay2 = (delay/2 > 0 ? rand.nextInt(delay/2) : 0)+(delay/2);
                testPayload = getBPELOrderBookingTimestampXML(insts_s[x],insts_id[x],Calendar.getInstance());
                if (insts_s[x]  == 0)
                  status = service.Insert("/StudentLab/BPELOrderBookingTimestamp", testPayload);
                else
                  status = service.Update("/StudentLab/BPELOrderBookingTimestamp", "_instanceId", testPayload);
                if (insts_s[x] == 7)
                {
                  testPayload = getBPELOrderBookingDataObjectXML(insts_s[x],insts_id[x],Calendar.getInstance());
                  status = service.Upsert("/StudentLab/BPELOrderBookingDataObject", "_instanceId", testPayload);
                }
                System.out.println("\nTime = "+Calendar.getInstance().getTime()+"\n iter# "+z+" inst# "+x+" event#"+" "+insts_s[x]+" inst_Id "+insts_id[x]+" Status = "+status);
                Thread.sleep(delay2);
              }              
            }
          }
        }
      } while (infLoop == true);
    } catch (Exception exc) {
      // Any exception from connection testing, a service call or sleep ends the whole run, and the
      // remaining events are not sent.
      showException(exc);
      return;
    }
    ShowUsage();
    return;
  }
}
