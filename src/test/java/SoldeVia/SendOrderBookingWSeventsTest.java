/*
 * Covers what SendOrderBookingWSevents does without a BAM server: argument handling in main, the
 * report given when nothing answers, the XML payload builders and isBamDown. run and printed are
 * also used by BAMServiceTest to capture what main or showException prints.
 */
package SoldeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.util.Calendar;

import org.apache.soap.SOAPException;
import org.junit.Test;

// what runs without a BAM server: nothing may listen on localhost:80 while these run
public class SendOrderBookingWSeventsTest {

  // what main prints for these arguments
  static String run(String... args) {
    return printed(() -> SendOrderBookingWSevents.main(args));
  }

  static String printed(Runnable call) {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for a buffer for the duration of the call.
    System.setOut(new PrintStream(printed, true));
    try {
      call.run();
    } finally {
      // Restoring in finally keeps later output visible even if the call throws.
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  public void fewerThanThreeArgumentsPrintUsageOnly() {
    String printed = run("dom", "bam");
    assertTrue(printed.contains("Usage:"));
    assertFalse(printed.contains("Using command line inputs"));
  }

  @Test
  public void aBadNumberStopsTheRun() {
    // "x" cannot be parsed as a number, so main reports the problem and never reaches the run.
    String printed = run("dom", "bam", "welcome1", "0", "2", "x");
    assertTrue(printed.contains("Exception parsing command line inputs, using defaults"));
    assertFalse(printed.contains("Using command line inputs"));
  }

  @Test
  public void nothingOnPort80IsReportedAsBamNotAvailable() {
    // With nothing listening, the connection is refused, which isBamDown treats as BAM being down.
    assertTrue(run("dom", "bam", "welcome1", "0", "2", "1", "-1").contains("BAM is not available."));
  }

  @Test
  public void timestampPayloadNamesTheEventsColumn() {
    String[] columns = {"_receiveInput_TS", "_invokeSM_TS", "_invokeRD_TS", "_receiveSM_TS",
                        "_receiveRD_TS", "_invokePOA_TS", "_receivePOA_TS", "_callbackClient_TS"};
    // Event numbers 0 to 7 pick the columns in this order; each timestamp carries milliseconds and
    // a fixed -04:00 offset.
    for (int event = 0; event < columns.length; event++)
      assertTrue(SendOrderBookingWSevents.getBPELOrderBookingTimestampXML(event, 42, Calendar.getInstance())
                 .matches("<_BPELOrderBookingTimestamp><_instanceId>42</_instanceId><" + columns[event] + ">"
                          + "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}-04:00</" + columns[event] + ">.*"));
    // Event 8 lies past the eight columns and yields an errorCondition element instead.
    assertTrue(SendOrderBookingWSevents.getBPELOrderBookingTimestampXML(8, 42, Calendar.getInstance())
               .contains("<errorCondition>"));
  }

  @Test
  public void dataObjectProfitIsOrderLessSupplierPrice() {
    String xml = SendOrderBookingWSevents.getBPELOrderBookingDataObjectXML(7, 42, Calendar.getInstance());
    assertTrue(xml.contains("<_instanceId>42</_instanceId>"));
    assertTrue(xml.matches(".*<_SupplierName>(SelectManufacturing|RapidDistributors)</_SupplierName>"
                           + "<_OrderStatus>(Accepted|Rejected)</_OrderStatus>.*"));
    assertEquals(value(xml, "_OrderPrice") - value(xml, "_SupplierPrice"), value(xml, "_Profit"));
  }

  static int value(String xml, String column) {
    // The whole-string regex keeps only the captured number, for example
    // "<x><_Profit>-5</_Profit></x>" gives -5; the -? allows a negative profit, and a missing
    // column leaves the whole XML text, so parseInt throws.
    return Integer.parseInt(xml.replaceAll(".*<" + column + ">(-?\\d+)</" + column + ">.*", "$1"));
  }

  @Test
  public void isBamDownTellsADownBamFromOtherFailures() {
    // A protocol fault and a server fault saying BAM cannot be reached both count as down; a
    // data-object error and a client fault do not.
    assertTrue(SendOrderBookingWSevents.isBamDown(new SOAPException("SOAP-ENV:Protocol", "Unsupported response")));
    assertTrue(SendOrderBookingWSevents.isBamDown(new SOAPException("soap:Server",
        "You are unable to connect to the Oracle BAM services")));
    assertFalse(SendOrderBookingWSevents.isBamDown(new SOAPException("soap:Server", "Error updating DataObject")));
    assertFalse(SendOrderBookingWSevents.isBamDown(new SOAPException("soap:Client", "bad request")));
    // A refused connection counts as down, but a timeout does not.
    assertTrue(SendOrderBookingWSevents.isBamDown(new ConnectException("Connection refused")));
    assertFalse(SendOrderBookingWSevents.isBamDown(new ConnectException("Connection timed out")));
  }
}
