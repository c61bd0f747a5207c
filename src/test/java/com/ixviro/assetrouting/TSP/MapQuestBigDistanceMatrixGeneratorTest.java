/*
 * Calls generate() on 300 locations answered by the local route matrix server, then checks the
 * matrix is complete. Every location must have a distance of zero to itself and a positive
 * distance to each other location.
 */
package com.ixviro.assetrouting.TSP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;

import org.junit.Test;

import stubs.MapQuestRouteMatrixStub;

/**
 * generate() against the stand-in route matrix server.
 */
public class MapQuestBigDistanceMatrixGeneratorTest {

  @Test
  public void moreThan99LocationsGetADistanceForEveryPair() throws Exception {
    HttpServer server = MapQuestRouteMatrixStub.start(0);
    System.setProperty("mapquest.url", "http://localhost:" + server.getAddress().getPort()
        + "/directions/v2/routematrix");
    try {
      // Four requests per origin, so callbacks for the same row run at once on the client's threads.
      ArrayList<Location> locations = new ArrayList<>();
      for (int i = 0; i < 300; i++) {
        // i / 10 and i % 10 lay the points on a 30 by 10 grid spaced 0.01 degrees apart, so all
        // 300 points are distinct. For example, i = 123 gives 39.12 and -104.97.
        locations.add(new Location(39 + i / 10 * 0.01, -105 + i % 10 * 0.01));
      }
      MapQuestBigDistanceMatrixGenerator generator = new MapQuestBigDistanceMatrixGenerator(
          locations);
      generator.generate();

      for (Location from : locations) {
        for (Location to : locations) {
          if (from.equals(to))
            assertEquals(0, generator.distanceBetween(from, to), 0);
          else
            assertTrue(generator.distanceBetween(from, to) > 0);
        }
      }
    } finally {
      server.stop(0);
    }
  }
}
