/*
 * Exercises GreedyTSP, TwoOptTSP and Route on generators whose matrices are built in memory from
 * planar straight-line lengths. Most cases use eight points on the unit circle handed over in
 * scrambled order, where going round the circle is the shortest tour. assertRoundFromStart accepts
 * that tour in either direction as long as it begins at point 3.
 */
package com.ixviro.assetrouting.TSP;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * Tours on generators built on stored matrices, with no HTTP.
 */
public class TSPTest {

  // Eight points around a circle, in the order the shortest tour visits them.
  private static final double[][] CIRCLE = new double[8][];
  static {
    for (int i = 0; i < 8; i++) {
      // Point i is at angle i times 45 degrees from the y axis, so consecutive indexes are
      // neighbours on the circle. For example, i = 2 gives (1, about 0).
      CIRCLE[i] = new double[] { Math.sin(i * Math.PI / 4), Math.cos(i * Math.PI / 4) };
    }
  }

  // A generator on a stored matrix of the straight-line distances between the points.
  private static MapQuestBigDistanceMatrixGenerator generator(double[]... points) {
    ArrayList<Location> locations = new ArrayList<>();
    HashMap<Location, HashMap<Location, Double>> matrix = new HashMap<>();
    for (double[] from : points) {
      HashMap<Location, Double> row = new HashMap<>();
      for (double[] to : points) {
        // Rows and keys each get a fresh Location, and lookups still succeed because Location
        // equality and hashing depend only on the coordinates.
        row.put(new Location(to[0], to[1]), Math.hypot(from[0] - to[0], from[1] - to[1]));
      }
      locations.add(new Location(from[0], from[1]));
      matrix.put(new Location(from[0], from[1]), row);
    }
    return new MapQuestBigDistanceMatrixGenerator(locations, matrix);
  }

  private static ArrayList<Location> circleAt(int... indexes) {
    ArrayList<Location> locations = new ArrayList<>();
    for (int i : indexes) {
      locations.add(new Location(CIRCLE[i][0], CIRCLE[i][1]));
    }
    return locations;
  }

  // The route starts at START and goes round the circle one way or the other.
  private static void assertRoundFromStart(Route route) {
    ArrayList<Location> result = route.getLocations();
    ArrayList<Location> forward = circleAt(3, 4, 5, 6, 7, 0, 1, 2);
    ArrayList<Location> backward = circleAt(3, 2, 1, 0, 7, 6, 5, 4);
    if (!result.equals(backward))
      assertEquals(forward, result);
  }

  /**
   * The scrambled order means the generator's own location list gives no hint of the circle order.
   */
  private static final BigDistanceMatrixGenerator SCRAMBLED = generator(CIRCLE[5], CIRCLE[0],
      CIRCLE[3], CIRCLE[7], CIRCLE[2], CIRCLE[6], CIRCLE[1], CIRCLE[4]);
  private static final Location START = circleAt(3).get(0);

  @Test
  public void greedyGoesToTheNearestUnvisitedLocation() {
    assertRoundFromStart(new GreedyTSP(SCRAMBLED).calculateRoute(START));

    // On a line, nearest-neighbour from 3 goes to 1 and 0 before 7, which is not the shortest.
    BigDistanceMatrixGenerator line = generator(new double[] { 0, 0 }, new double[] { 1, 0 },
        new double[] { 3, 0 }, new double[] { 7, 0 });
    // From 3 the distances to 0, 1 and 7 are 3, 2 and 4, so 1 is chosen. From 1 the distances to 0
    // and 7 are 1 and 6, so 0 is chosen. That leaves 7 last.
    Route route = new GreedyTSP(line).calculateRoute(new Location(3, 0));
    assertEquals(Arrays.asList(new Location(3, 0), new Location(1, 0), new Location(0, 0),
        new Location(7, 0)), route.getLocations());
  }

  @Test
  public void twoOptUntanglesAGivenRoute() {
    // Every step in this order jumps three places round the circle (3 to 0, 0 to 5, and so on), so
    // the edges cross each other.
    Route tangled = new Route(SCRAMBLED, circleAt(3, 0, 5, 2, 7, 4, 1, 6));
    assertRoundFromStart(new TwoOptTSP(SCRAMBLED).calculateRouteFromRoute(START, tangled));
    // Built from scratch rather than from a given route, the tour must still come out round the
    // circle.
    assertRoundFromStart(new TwoOptTSP(SCRAMBLED).calculateRoute(START));
  }

  @Test
  public void twoOptFromARandomRouteKeepsStartFirstAndEndsRoundTheCircle() {
    assertRoundFromStart(new TwoOptTSP(SCRAMBLED).calculateRouteFromRandom(START));
  }

  @Test
  public void swapReversesPositionsIThroughK() {
    Route route = new Route(SCRAMBLED, circleAt(0, 1, 2, 3, 4));
    TwoOptTSP twoOpt = new TwoOptTSP(SCRAMBLED);
    // swap(i, k) reverses positions i through k inclusive into a new route: 1 to 3 turns 0,1,2,3,4
    // into 0,3,2,1,4. The third assertion shows the given route is left untouched.
    assertEquals(circleAt(0, 3, 2, 1, 4), twoOpt.swap(1, 3, route).getLocations());
    assertEquals(circleAt(0, 1, 4, 3, 2), twoOpt.swap(2, 4, route).getLocations());
    assertEquals(circleAt(0, 1, 2, 3, 4), route.getLocations());
  }

  @Test
  public void routeIsPricedAsAClosedLoopAndPrintedOneLocationALine() {
    BigDistanceMatrixGenerator square = generator(new double[] { 0, 0 }, new double[] { 0, 1 },
        new double[] { 1, 1 }, new double[] { 1, 0 });
    Route route = new Route(square, square.getLocations());
    // Four unit sides, including the closing edge from (1,0) back to (0,0), make 4.0. Without the
    // return edge the total would be 3.0.
    assertEquals(4.0, route.getTotalDistance(), 1e-9);
    // Each location is written as lat,lng followed by a newline, the last one included.
    assertEquals("0.0,0.0\n0.0,1.0\n1.0,1.0\n1.0,0.0\n", route.toString());
  }
}
