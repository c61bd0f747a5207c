package com.ixviro.assetrouting.TSP;

/**
 * A point given by latitude and longitude. Two locations are equal when both coordinates are.
 */
public class Location {

  private double lat;
  private double lng;

  public Location(double lat, double lng) {
    this.lat = lat;
    this.lng = lng;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof Location))
      return false;
    Location location = (Location) other;
    // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, the same as
    // Double.hashCode does, so equals and hashCode agree.
    return Double.compare(lat, location.lat) == 0
        && Double.compare(lng, location.lng) == 0;
  }

  @Override
  public int hashCode() {
    return 31 * Double.hashCode(lat) + Double.hashCode(lng);
  }

  // The "lat,lng" form is also the one MapQuest reads a location in.
  @Override
  public String toString() {
    return lat + "," + lng;
  }
}
