/*
 * Builds a tour by nearest neighbour: the route starts with the given location, and each step
 * appends whichever remaining location is closest to the last one added. Every distance is read
 * from the generator's matrix, so that matrix must already be filled or given.
 */
package com.ixviro.assetrouting.TSP;

import java.util.ArrayList;

/**
 * Nearest-neighbour tour: from start, always go on to the closest location not yet visited.
 */
public class GreedyTSP extends BaseTSP {

  public GreedyTSP(BigDistanceMatrixGenerator bigDistanceMatrixGenerator) {
    super(bigDistanceMatrixGenerator);
  }

  @Override
  public Route calculateRoute(Location start) {
    ArrayList<Location> unvisited = new ArrayList<Location>(
        bigDistanceMatrixGenerator.getLocations());
    // ArrayList.remove drops the first location equal to start; if start is not in the list,
    // nothing is removed and start is still put first.
    unvisited.remove(start);
    Route route = new Route(bigDistanceMatrixGenerator);
    route.getLocations().add(start);

    Location current = start;
    while (!unvisited.isEmpty()) {
      Location nearest = unvisited.get(0);
      for (Location candidate : unvisited) {
        // The strict less-than keeps the earliest candidate when two are equally near.
        if (bigDistanceMatrixGenerator.distanceBetween(current, candidate) < bigDistanceMatrixGenerator
            .distanceBetween(current, nearest))
          nearest = candidate;
      }
      unvisited.remove(nearest);
      route.getLocations().add(nearest);
      current = nearest;
    }
    return route;
  }
}
