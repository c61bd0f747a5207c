package com.ixviro.assetrouting.TSP;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the distance from every location to every other one, filled in by generate() or given as
 * a stored matrix.
 */
public abstract class BigDistanceMatrixGenerator {

  protected ArrayList<Location> locations;
  protected HashMap<Location, HashMap<Location, Double>> matrix;
  // Written by the callbacks of generate()'s requests while generate() polls it.
  protected volatile int completedCount = 0;
  protected boolean matrixGenerated = false;

  public BigDistanceMatrixGenerator() {
    this(new ArrayList<Location>());
  }

  public BigDistanceMatrixGenerator(ArrayList<Location> locations) {
    this(locations, new HashMap<Location, HashMap<Location, Double>>());
  }

  /**
   * The given list and map are kept as they are, not copied, so later changes to them show through
   * here.
   */
  public BigDistanceMatrixGenerator(ArrayList<Location> locations,
      HashMap<Location, HashMap<Location, Double>> matrix) {
    this.locations = locations;
    this.matrix = matrix;
  }

  public abstract void generate();

  public ArrayList<Location> getLocations() {
    return locations;
  }

  public double distanceBetween(Location from, Location to) {
    // If from has no row, or the row has no entry for to, this throws NullPointerException,
    // because the missing Double is unboxed.
    return matrix.get(from).get(to);
  }
}
