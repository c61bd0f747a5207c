package com.ixviro.assetrouting.TSP;

/**
 * A tour builder over the locations and distances of a generator.
 */
public abstract class BaseTSP {

  protected BigDistanceMatrixGenerator bigDistanceMatrixGenerator;

  public BaseTSP(BigDistanceMatrixGenerator bigDistanceMatrixGenerator) {
    this.bigDistanceMatrixGenerator = bigDistanceMatrixGenerator;
  }

  /**
   * Both tour builders here put start first in the returned route.
   */
  public abstract Route calculateRoute(Location start);
}
