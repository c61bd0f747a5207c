/*
 * Shortens a tour with 2-opt: every pass tries reversing each section of the route after the fixed
 * start, and takes any reversal that lowers the total distance. The starting tour comes from the
 * greedy solver or from a shuffled order, and passes repeat until one finds no gain. Each
 * candidate is priced by recomputing the full tour length.
 */
package com.ixviro.assetrouting.TSP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwoOptTSP extends BaseTSP {

  @Override
  public Route calculateRoute(Location start) {
    // Seeds the optimizer with the greedy tour from the same start.
    GreedyTSP greedy = new GreedyTSP(bigDistanceMatrixGenerator);
    Route route = greedy.calculateRoute(start);
    return calculateRouteFromRoute(start, route);
  }

  public TwoOptTSP(BigDistanceMatrixGenerator bigDistanceMatrixGenerator) {
    super(bigDistanceMatrixGenerator);
  }

  public Route calculateRouteFromRandom(Location start) {
    ArrayList<Location> locations = new ArrayList<Location>(
        bigDistanceMatrixGenerator.getLocations());
    // Removing and reinserting at index 0 keeps the start first and listed once, with the rest in
    // random order.
    locations.remove(start);
    Collections.shuffle(locations);
    locations.add(0, start);
    return calculateRouteFromRoute(start, new Route(bigDistanceMatrixGenerator, locations));
  }

  public Route calculateRouteFromRoute(Location start, Route route) {

    // The size comes from the generator, not the route, so the route is expected to hold every
    // location exactly once.
    int size = bigDistanceMatrixGenerator.getLocations().size();
    LoggerWrapper.get().info(
        "Starting 2opt TSP optimizer with " + size + " locations");

    boolean foundImprovement;
    do {
      foundImprovement = false;
      double best_distance = route.getTotalDistance();
      // i starts at 1 so the start at index 0 never moves; k runs up to the last index.
      for (int i = 1; i < size - 1; i++) {
        for (int k = i + 1; k < size; k++) {
          Route new_route = swap(i, k, route);
          double new_distance = new_route.getTotalDistance();

          LoggerWrapper.get().fine(
              "Best Distance: " + best_distance + " | New Distance: "
                  + new_distance);

          // Look for improvements, guard against floating point precision
          if (best_distance - new_distance > 0.0001) {
            LoggerWrapper.get().fine(
                "Found improvement of " + (best_distance - new_distance));
            // The first improvement is taken at once and the scan goes on from the new route, so
            // later swaps in the same pass build on it.
            foundImprovement = true;
            route = new_route;
            best_distance = new_distance;
          }
        }
      }
    } while (foundImprovement);

    LoggerWrapper.get().info("Finished 2opt TSP optimizer");
    return route;
  }

  /**
   * Builds a new route with positions i to k reversed. Example: A, B, C, D, E with i = 1 and k = 3
   * gives A, D, C, B, E.
   */
  public Route swap(int i, int k, Route route) {

    int size = route.getLocations().size();
    Route new_route = new Route(bigDistanceMatrixGenerator);

    new_route.getLocations().addAll(route.getLocations().subList(0, i));
    List<Location> reverseSection = route.getLocations().subList(i, k + 1);
    ArrayList<Location> reverseSectionArrayList = new ArrayList<Location>(
        reverseSection);
    Collections.reverse(reverseSectionArrayList);
    new_route.getLocations().addAll(reverseSectionArrayList);

    // When k is the last index there is no tail to copy.
    if (k + 1 < size)
      new_route.getLocations().addAll(route.getLocations().subList(k + 1, size));

    return new_route;
  }
}
