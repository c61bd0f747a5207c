/*
 * Runs Driver.main in this process with a "format~JSON" argument and parses what it prints. For
 * the routes format, the printed JSON object's routes array must give the visit order, worked out
 * from distances served by the local route matrix server. For any other format, nothing is
 * printed.
 */
package com.ixviro.assetrouting.TSP;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubs.MapQuestRouteMatrixStub;

/**
 * Driver.main as a user runs it, with the route matrix asked of the stand-in server.
 */
public class DriverTest {

  /**
   * System.out is swapped for a buffer around the call and put back in finally, so a throwing main
   * cannot leave later tests printing into the buffer.
   */
  private static String run(String input) {
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      Driver.main(new String[] { input });
    } finally {
      System.setOut(stdout);
    }
    return printed.toString();
  }

  @Test
  public void routesAreOptimisedThroughTheRouteMatrix() throws Exception {
    // Port 0 lets the system pick a free port, so the URL built next reads the bound port back
    // from the server's address.
    HttpServer server = MapQuestRouteMatrixStub.start(0);
    System.setProperty("mapquest.url", "http://localhost:" + server.getAddress().getPort()
        + "/directions/v2/routematrix");
    try {
      // Six points around a circle, given out of order: the shortest tour goes round it.
      String printed = run("routes~[{\"lat\":1,\"lng\":0},{\"lat\":-0.5,\"lng\":-0.8},"
          + "{\"lat\":0.5,\"lng\":0.8},{\"lat\":-1,\"lng\":0},{\"lat\":0.5,\"lng\":-0.8},"
          + "{\"lat\":-0.5,\"lng\":0.8}]");

      JSONArray routes = new JSONObject(printed).getJSONArray("routes");
      List<String> visited = new ArrayList<>();
      for (int i = 0; i < routes.length(); i++) {
        visited.add(routes.getJSONObject(i).getDouble("lat") + ","
            + routes.getJSONObject(i).getDouble("lng"));
      }
      List<String> round = Arrays.asList("1.0,0.0", "0.5,0.8", "-0.5,0.8", "-1.0,0.0",
          "-0.5,-0.8", "0.5,-0.8");
      // The tour may go round either way: keeping the first point and reversing the other five
      // gives 1.0,0.0 then -0.5,-0.8, 0.5,-0.8, -1.0,0.0, -0.5,0.8, 0.5,0.8.
      if (!visited.equals(round)) {
        List<String> otherWay = new ArrayList<>(round.subList(1, 6));
        Collections.reverse(otherWay);
        otherWay.add(0, round.get(0));
        assertEquals(otherWay, visited);
      }
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void otherFormatsPrintNothing() {
    // This test starts no server and sets no URL.
    assertEquals("", run("other~[{\"lat\":1,\"lng\":0}]"));
  }
}
