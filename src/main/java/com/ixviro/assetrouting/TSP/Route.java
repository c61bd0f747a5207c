/*
 * Holds an ordered list of locations as a closed tour and prices it with the distance lookup of a
 * shared matrix generator, returning from the last location to the first.
 */
package com.ixviro.assetrouting.TSP;

import java.util.ArrayList;

public class Route {

  private ArrayList<Location> locations;
  private BigDistanceMatrixGenerator bigDistanceMatrixGenerator;

  // Initialization
  public Route(BigDistanceMatrixGenerator bigDistanceMatrixGenerator) {
    this.locations = new ArrayList<Location>();
    this.bigDistanceMatrixGenerator = bigDistanceMatrixGenerator;
  }

  public Route(BigDistanceMatrixGenerator bigDistanceMatrixGenerator,
      ArrayList<Location> locations) {
    // Keeps the caller's list itself, so changes made through either reference show in both.
    this.locations = locations;
    this.bigDistanceMatrixGenerator = bigDistanceMatrixGenerator;
  }

  // Returns & setters
  public ArrayList<Location> getLocations() {
    return locations;
  }

  public void setLocations(ArrayList<Location> locations) {
    this.locations = locations;
  }

  // Returns the total distance of this route. Starting point included in total
  // distance as the end point.
  public double getTotalDistance() {
    // Example: for A, B, C the total is d(A,B) + d(B,C) + d(C,A). A single location adds only its
    // distance to itself, and an empty list passes null for both ends to distanceBetween.
    double totalDistance = 0;
    Location previousLocation = null;
    Location startLocation = null;

    for (Location selectedLocation : locations) {
      if (previousLocation != null)
        totalDistance = totalDistance
            + bigDistanceMatrixGenerator.distanceBetween(previousLocation,
                selectedLocation);
      else
        // Record the start point to go back at the end
        startLocation = selectedLocation;

      previousLocation = selectedLocation;
    }
    totalDistance = totalDistance
        + bigDistanceMatrixGenerator.distanceBetween(previousLocation,
            startLocation);
    return totalDistance;
  }

  @Override
  public String toString() {
    String output = "";
    for (Location location : locations) {
      // One location per line, each followed by a newline, including the last.
      output = output + location + "\n";
    }
    return output;
  }
}
