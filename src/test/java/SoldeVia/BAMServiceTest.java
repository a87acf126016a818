/*
 * Tests SendOrderBookingWSevents against a BAMServer running in the same JVM, then reads back the
 * rows that server keeps in its public rows and columns maps. JUnit builds a fresh server from the
 * properties file before each test and stops it after each one, even a failing one, so rows never
 * carry over between tests. Runs of main go through SendOrderBookingWSeventsTest.run, which
 * captures standard output. Direct client calls use the service that start() sets up. fault and
 * shown turn an expected SOAP fault, and the report printed for it, into values the tests can
 * assert on.
 */
package SoldeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bamserver.BAMServer;

import java.util.List;
import java.util.Map;

import org.apache.soap.SOAPException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// what talks to BAM, against the stand-in on localhost:80 (root needed), started anew for each test
public class BAMServiceTest {
  static final String TIMESTAMP = "/StudentLab/BPELOrderBookingTimestamp";
  static final String DATA_OBJECT = "/StudentLab/BPELOrderBookingDataObject";
  BAMServer bam;
  SendOrderBookingWSevents service;

  @Before
  public void start() throws Exception {
    // The server checks the whole Basic Authorization header against its user and password
    // properties, so the calls below pass only if that file sets user dom/bam, password welcome1
    // and port 80.
    bam = new BAMServer("stubs/bamserver/bam.properties");
    service = new SendOrderBookingWSevents();
    service.setEndpoint("http://localhost:80/OracleBAM/Services/DataObject/DataObjectOperations.asmx");
    service.getConnection().setUserName("dom/bam");
    service.getConnection().setPassword("welcome1");
  }

  @After
  public void stop() {
    // Stopping releases port 80; without it, the next test's HttpServer.create would fail to bind.
    bam.stop();
  }

  @Test
  public void feedLeavesAFullTimestampRowAndADataObjectRowPerInstance() {
    String printed = SendOrderBookingWSeventsTest.run("dom", "bam", "welcome1", "0", "3", "1", "0");
    // With limit -1, split keeps the trailing empty piece, so n markers always give n+1 pieces,
    // even when the text ends in one: "x Status = true" gives 2 pieces, which counts as 1.
    assertEquals(24, printed.split("Status = true", -1).length - 1);
    // This is the server's live list, so it holds the final state once main has returned.
    List<Map<String, String>> timestamps = bam.rows.get(TIMESTAMP);
    assertEquals(3, timestamps.size());
    for (Map<String, String> row : timestamps) {
      // A row is a LinkedHashMap filled by insert and then extended by putAll on update, so its
      // key order is the order in which the columns first arrived; equality means every configured
      // column was sent, in the configured order.
      assertEquals(bam.columns.get(TIMESTAMP), List.copyOf(row.keySet()));
      // Exactly one data-object row per instance id: a missing or duplicated one fails here.
      assertEquals(1, bam.rows.get(DATA_OBJECT).stream()
                   .filter(order -> order.get("_instanceId").equals(row.get("_instanceId"))).count());
    }
    assertEquals(3, bam.rows.get(DATA_OBJECT).size());
  }

  @Test
  public void aRefusedLoginSendsNothing() {
    // A wrong password makes the server answer 401, which the connection test reports as a refused
    // login.
    String printed = SendOrderBookingWSeventsTest.run("dom", "bam", "wrong", "0", "3", "1", "0");
    assertTrue(printed.contains("BAM refused the login dom/bam"));
    // No operation was attempted after the refusal.
    assertFalse(printed.contains("Status ="));
    assertTrue(bam.rows.get(TIMESTAMP).isEmpty());
  }

  @Test
  public void clientCallsChangeTheDataObject() throws Exception {
    // This is a live reference, so each later assertion sees the effect of the calls made before
    // it.
    List<Map<String, String>> rows = bam.rows.get(TIMESTAMP);
    assertTrue(service.Insert(TIMESTAMP, "<r><_instanceId>1</_instanceId></r>"));
    assertTrue(service.Update(TIMESTAMP, "_instanceId", "<r><_instanceId>1</_instanceId><_invokeSM_TS>a</_invokeSM_TS></r>"));
    assertEquals("a", rows.get(0).get("_invokeSM_TS"));
    // Id 1 matches, so this upsert overwrites that row in place; id 2 on the next line matches
    // nothing and is appended.
    assertTrue(service.Upsert(TIMESTAMP, "_instanceId", "<r><_instanceId>1</_instanceId><_invokeSM_TS>b</_invokeSM_TS></r>"));
    assertTrue(service.Upsert(TIMESTAMP, "_instanceId", "<r><_instanceId>2</_instanceId></r>"));
    assertEquals(2, rows.size());
    assertEquals("b", rows.get(0).get("_invokeSM_TS"));
    assertTrue(service.Delete(TIMESTAMP, "_instanceId", "<r><_instanceId>1</_instanceId></r>"));
    // Removing id 1 shifts id 2 to index 0.
    assertEquals("2", rows.get(0).get("_instanceId"));
    // Batch rows run in document order, with each row's keys attribute standing in for keysCSV:
    // insert 3, update 3, then delete 2 leaves only row 3.
    assertTrue(service.Batch(TIMESTAMP, "<b><row operation=\"insert\"><_instanceId>3</_instanceId></row>"
        + "<row operation=\"update\" keys=\"_instanceId\"><_instanceId>3</_instanceId><_invokeRD_TS>c</_invokeRD_TS></row>"
        + "<row operation=\"delete\" keys=\"_instanceId\"><_instanceId>2</_instanceId></row></b>"));
    assertEquals(1, rows.size());
    assertEquals("c", rows.get(0).get("_invokeRD_TS"));
  }

  @Test
  public void faultsReachTheCallerAndAreNamed() throws Exception {
    // bogus is not a configured column, so the server rejects the row before adding it and wraps
    // the cause in an Insert-specific message.
    SOAPException insert = fault(() -> service.Insert(TIMESTAMP, "<r><_instanceId>1</_instanceId><bogus/></r>"));
    assertEquals("soap:Server", insert.getFaultCode());
    assertTrue(insert.getMessage().startsWith("Error inserting into DataObject " + TIMESTAMP));
    assertTrue(shown(insert).contains("BAM Insert operation failed"));
    // The payload has no _instanceId, so the key check fails before any row is matched.
    SOAPException update = fault(() -> service.Update(TIMESTAMP, "_instanceId", "<r><_invokeSM_TS>a</_invokeSM_TS></r>"));
    assertEquals("soap:Server", update.getFaultCode());
    // matches must cover the whole message, so the prefix and the missing key name are both
    // checked.
    assertTrue(update.getMessage().matches("Error updating DataObject .*MissingKeyColumnValue: _instanceId"));
    assertTrue(shown(update).contains("One or more BAM dataobject key columns are missing"));
    // Neither failed call left a row behind.
    assertTrue(bam.rows.get(TIMESTAMP).isEmpty());
  }

  interface Call {
    boolean send() throws Exception;
  }

  /**
   * Returns the SOAPException that the call throws, and requires that it is not classed as BAM
   * being down; any other exception propagates, and no exception at all fails the test.
   */
  static SOAPException fault(Call call) throws Exception {
    try {
      call.send();
    } catch (SOAPException e) {
      assertFalse(SendOrderBookingWSevents.isBamDown(e));
      return e;
    }
    fail("no fault");
    // Never reached, since fail throws, but the compiler needs a return.
    return null;
  }

  static String shown(Exception e) {
    return SendOrderBookingWSeventsTest.printed(() -> SendOrderBookingWSevents.showException(e));
  }
}
