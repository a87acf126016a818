// Stand-in for Oracle BPEL's BAM server connection class of the same name (served by no registry):
// only the members that SendOrderBookingWSevents.main calls.
package com.collaxa.cube.engine.sensor.sa.publisher.bam;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BAMServerConnection {
  private final String url;
  private String login;
  private String password;

  public BAMServerConnection(String server, String port, boolean ssl) {
    url = (ssl ? "https" : "http") + "://" + server + ":" + port + "/OracleBAM/";
  }

  public void setCredentials(String user, String password, String domain) {
    this.login = domain + "/" + user;
    this.password = password;
  }

  // one GET with the login; a refused connection passes through unchanged
  public void testConnection() throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    String basic = Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
    connection.setRequestProperty("Authorization", "Basic " + basic);
    try {
      int code = connection.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK)
        throw new Exception("BAM refused the login " + login + " at " + url + ": HTTP " + code);
    } finally {
      connection.disconnect();
    }
  }

  public void close() {
  }
}
