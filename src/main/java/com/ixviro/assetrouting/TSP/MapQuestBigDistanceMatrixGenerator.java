/*
 * Fills the inherited distance matrix by asking the MapQuest route-matrix service for distances
 * from every location to every other one. generate() builds one JSON request per origin and block
 * of up to 99 destinations, sends each asynchronously with a callback, then polls the inherited
 * completed count until it equals the number sent. The callbacks run on the client's threads and
 * share the matrix and the count with the polling thread, so they update both while holding the
 * generator's lock. A failed, cancelled or distance-less answer, or a full minute with no new
 * completion, ends the whole process with System.exit.
 */
package com.ixviro.assetrouting.TSP;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.async.Callback;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MapQuestBigDistanceMatrixGenerator - Utilizes a location provider to generate a store-able, large distance matrix of all locations.
 */
public class MapQuestBigDistanceMatrixGenerator extends
    BigDistanceMatrixGenerator {

  protected final String API_KEY = "YOUR_MAPQUEST_API_KEY";
  /**
   * The base URL can be replaced through the mapquest.url system property; the key is appended as
   * a query parameter, so every request carries it in its URL.
   */
  protected final String URL = System.getProperty("mapquest.url", "http://www.mapquestapi.com/directions/v2/routematrix") + "?key="
      + API_KEY;

  private final int CONNECTION_TIMEOUT = 5000; // Timeout in milliseconds. Time
                                               // to wait for connection to be
                                               // established
  private final int SOCKET_TIMEOUT = 30000;
  /**
   * Used as both the total and the per-route connection limit of the shared Unirest client, so at
   * most 15 requests are in flight at once.
   */
  private final int MAX_CONCURRENCY = 15;

  public MapQuestBigDistanceMatrixGenerator() {
    super();
  }

  public MapQuestBigDistanceMatrixGenerator(ArrayList<Location> locations) {
    super(locations);
  }

  public MapQuestBigDistanceMatrixGenerator(ArrayList<Location> locations,
      HashMap<Location, HashMap<Location, Double>> distanceMatrix) {
    super(locations, distanceMatrix);
  }

  @Override
  public void generate() {
    LoggerWrapper.get().info("Starting MapQuest Distance Matrix Generator");
    // Unirest is configured through static methods, so these limits and timeouts apply to every
    // Unirest call in the process, not just this generator's.
    Unirest.setConcurrency(MAX_CONCURRENCY, MAX_CONCURRENCY);
    Unirest.setTimeouts(CONNECTION_TIMEOUT, SOCKET_TIMEOUT);

    int sentCount = 0;
    // Store references to futures
    final ArrayList<Future<HttpResponse<JsonNode>>> futureList = new ArrayList<Future<HttpResponse<JsonNode>>>();
    for (int i = 0; i < locations.size(); i++) {
      // Destinations are taken in blocks of 99 so that each request, with the origin added in
      // front, holds at most 100 locations. Example: 250 locations give j = 0, 99 and 198, that is
      // 3 requests per origin with 99, 99 and 52 destinations, and 750 requests in all.
      for (int j = 0; j < locations.size(); j += 99) {
        JSONObject body = new JSONObject();

        body.put("locations", new JSONArray());
        // options
        body.put("options", new JSONObject());
        body.getJSONObject("options").put("doReverseGeocode", false);

        // make first location the current one
        body.getJSONArray("locations").put(0, locations.get(i));

        // Index 0 already holds the origin, so destination k goes to index k + 1; the block that
        // contains the origin also lists it again as one of its destinations.
        for (int k = 0; ((k + j) < locations.size()) && (k < 99); k++) {
          body.getJSONArray("locations").put(k + 1, locations.get(k + j));
        }

        // Run request asynchronously
        Future<HttpResponse<JsonNode>> future = Unirest.post(URL)
            .header("Content-Type", "application/json").body(body)
            .asJsonAsync(new Callback<JsonNode>() {
              // Inside the anonymous class "this" is the callback, so the generator is passed in
              // through init(this); it is also the object the update below locks on.
              private BigDistanceMatrixGenerator distanceMatrix;

              // Returns the callback itself so that it can be set up inline as the argument of
              // asJsonAsync.
              private Callback<JsonNode> init(
                  BigDistanceMatrixGenerator distanceMatrix) {
                this.distanceMatrix = distanceMatrix;
                return this;
              }

              @Override
              public void failed(UnirestException e) {
                LoggerWrapper
                    .get()
                    .severe(
                        "Matrix generation HTTP call failed. Handling ungracefully: shutting down now.");
                System.err
                    .println("SEVERE - Matrix generation HTTP call failed. Handling ungracefully: shutting down now.");
                e.printStackTrace();

                // No Unirest.shutdown() here: this runs on the client's own I/O thread, which the
                // shutdown would wait for. System.exit ends the client with the process.
                System.exit(-1);
              }

              @Override
              public void cancelled() {
                System.err
                    .println("SEVERE - MapQuest API request cancelled for unknown reason. Handling ungracefully: shutting down now.");
                LoggerWrapper
                    .get()
                    .severe(
                        "MapQuest API request cancelled for unknown reason. Handling ungracefully: shutting down now.");

                System.exit(-1);
              }

              @Override
              public void completed(
                  HttpResponse<JsonNode> response) {
                // The answer's distance array runs parallel to its locations array, with index 0
                // being the origin sent first.
                JSONArray distanceArray = response.getBody().getObject()
                    .optJSONArray("distance");
                if (distanceArray == null) { // an error answer holds no distances
                  failed(new UnirestException("MapQuest answered without distances: "
                      + response.getBody()));
                  return;
                }
                JSONArray locationArray = response.getBody().getObject()
                    .getJSONArray("locations"); // Gotta do this for coordinate matches

                // For the first distance entry in the matrix, create a new
                // hashmap
                JSONObject startLocationLatLng = locationArray
                    .getJSONObject(0).getJSONObject("latLng");
                Location startLocation = new Location(
                    startLocationLatLng.getDouble("lat"),
                    startLocationLatLng.getDouble("lng"));
                // Callbacks run at once on the async client's threads, so they update the matrix
                // and the count under the generator's lock.
                synchronized (distanceMatrix) {
                  // Each origin has one request per block of 99, so the first answer to arrive
                  // creates the row and later answers add to it.
                  if (!matrix.containsKey(startLocation)) {
                    matrix.put(startLocation,
                        new HashMap<Location, Double>());
                  }

                  // Starts at 1 to skip the prepended origin entry; each remaining distance is
                  // stored under the coordinates the service echoed at the same index.
                  for (int i = 1; i < distanceArray.length(); i++) {
                    JSONObject ithLocationLatLng = locationArray.getJSONObject(i)
                        .getJSONObject("latLng");
                    Location ithLocation = new Location(
                        ithLocationLatLng.getDouble("lat"),
                        ithLocationLatLng.getDouble("lng"));
                    matrix.get(startLocation).put(ithLocation,
                        distanceArray.getDouble(i));
                  }

                  // generate() polls this count. Only successful responses count here; failure or
                  // cancellation ends the whole process instead.
                  distanceMatrix.completedCount++;
                }
                // Logs progress at fine level on every 30th completion.
                if (distanceMatrix.completedCount % 30 == 0)
                  LoggerWrapper.get().fine(
                      distanceMatrix.completedCount + " completed calls");
              }
            }.init(this));

        futureList.add(future);
        sentCount++;
      }
    }
    LoggerWrapper.get().info("Sent " + sentCount + " requests to MapQuest");

    // Wait on all requests to be completed
    long sleepCountMs = 0;
    int sleepLengthMs = 5;
    final int timeout = 60000 * 1; // Amount of time to wait for all requests to
                                   // complete
    int timeoutTime = timeout; // 60 seconds
    int lastCompletedCount = 0;
    // Polls every 5 ms instead of blocking on the stored futures; sleepCountMs adds up only the
    // sleep lengths, so it approximates elapsed time.
    while (completedCount < sentCount) {

      // At the end of each 60 s window the run is aborted if no request completed during it,
      // otherwise the next window begins. Example: 120 of 750 done at 60 s and still 120 at 120 s
      // ends the process with status -1.
      if (sleepCountMs > timeoutTime) {

        if (lastCompletedCount == completedCount) {
          String message = "Timeout waiting for MapQuest responses. "
              + sleepCountMs / 1000 + " seconds lapsed with no change in completions."
              + completedCount + "/" + sentCount + " requests were completed.";
          LoggerWrapper.get().severe(message);

          // The same failure is also written to standard error as a JSON object with status and
          // message fields.
          System.err.println("{ \"status\": \"fail\", \"message\": \""
              + message + "\"}");
          System.exit(-1);
        } else { // change detected since last timeout
          LoggerWrapper.get().info(
              "Waiting on MapQuest responses. " + sleepCountMs / 1000
                  + " seconds have elapsed. "
                  + (completedCount - lastCompletedCount)
                  + " requests since last check. Total of " + completedCount
                  + " requests completed.");
        }

        lastCompletedCount = completedCount;
        timeoutTime = timeoutTime + timeout;
      }

      try {
        // An interrupt is printed and otherwise ignored, so the loop keeps waiting.
        Thread.sleep(sleepLengthMs);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      sleepCountMs = sleepCountMs + sleepLengthMs;
    }

    // Reached only once every sent request has been counted as completed.
    matrixGenerated = true;
    LoggerWrapper.get().info(
        "MapQuest Distance Matrix completed in " + sleepCountMs / 1000
            + " seconds.");
  }

  @Override
  public void finalize() throws Throwable {
    // Shuts down the global Unirest client's threads when this generator is garbage collected; an
    // IOException during shutdown is printed and the superclass finalizer still runs.
    try {
      Unirest.shutdown();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    super.finalize();
  }

}
