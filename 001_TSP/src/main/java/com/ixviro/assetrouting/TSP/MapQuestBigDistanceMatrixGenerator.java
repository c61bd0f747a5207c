package com.ixviro.assetrouting.TSP;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.async.Callback;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MapQuestBigDistanceMatrixGenerator - Utilizes a location provider to generate a store-able, large distance matrix of all locations.
 */
public class MapQuestBigDistanceMatrixGenerator extends BigDistanceMatrixGenerator {

	protected final String API_KEY = "YOUR_MAPQUEST_API_KEY";
	protected final String URL = "http://www.mapquestapi.com/directions/v2/routematrix?key=" + API_KEY;

	private final int CONNECTION_TIMEOUT = 1000;
    private final int SOCKET_TIMEOUT = 6000;
	private final int MAX_CONCURRENCY = 15;
    
    public MapQuestBigDistanceMatrixGenerator() {
    }
    
    public MapQuestBigDistanceMatrixGenerator(ArrayList<Location> locations) {
        super(locations);
    }
    
    public MapQuestBigDistanceMatrixGenerator(ArrayList<Location> locations, HashMap<Location, HashMap<Location, Double>> map) {
        super(locations, map);
    }
	
	@Override
	public void generate() {
        LoggerWrapper.get().info("Starting MapQuest Distance Matrix Generator");

		// Setup Unirest for high-ish connection limit
		Unirest.setConcurrency(MAX_CONCURRENCY, MAX_CONCURRENCY);
		Unirest.setTimeouts(CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
		int sentCount = 0;

		// Store references to futures
		ArrayList<Future<HttpResponse<JsonNode>>> futureList = new ArrayList<Future<HttpResponse<JsonNode>>>();

		for (int i = 0; i < locations.size(); i++) {
            // Each request holds one origin plus at most 99 destinations, so destinations are
            // taken in blocks of 99. With 250 locations each origin sends blocks starting at 0, 99
            // and 198, giving 3 requests per origin and 750 in all.
            for (int j = 0; j < locations.size(); j += 99) {
                JSONObject body = new JSONObject();
                
                // JSON Body: origin first, then up to 99 destinations
                body.put("locations", new JSONArray());
                body.put("options", new JSONObject());
                body.getJSONObject("options").put("doReverseGeocode", false);
                // Index 0 is the origin; index k+1 is the k-th destination of this block. The
                // origin is also listed among its own destinations when its index falls in the
                // block.
                body.getJSONArray("locations").put(0, locations.get(i));

				for (int k = 0; (k + j) < locations.size() && k < 99; k++) {
					body.getJSONArray("locations").put(k + 1, locations.get(k + j));
				}
                
                // Run request asynchronously
        		Future<HttpResponse<JsonNode>> future = Unirest.post(URL)
        													 .header("Content-Type", "application/json")
                                                             .body(body)
        													 .asJsonAsync(new Callback<JsonNode>() {
        														 private BigDistanceMatrixGenerator distanceMatrix;
        														 
        														 private Callback<JsonNode> init(BigDistanceMatrixGenerator distanceMatrix) {
        															 this.distanceMatrix = distanceMatrix;
        															 return this;
        														 }
        														 
        														 public void completed(HttpResponse<JsonNode> response) {
        															
        															// Distances are read by position, so entry i lines
        															// up with entry i of "locations" in the response.
        															JSONArray distanceArray = response.getBody().getObject().getJSONArray("distance");
        															JSONArray locationArray = response.getBody().getObject().getJSONArray("locations");  // Gotta do this for coordinate matches
        															
        															JSONObject startLocationLatLng = locationArray.getJSONObject(0).getJSONObject("latLng");
        															// Keys are rebuilt from the coordinates the response
        															// returns, not from the objects that were sent, so
        															// lookups depend on Location equality over lat/lng.
        															Location startLocation = new Location(startLocationLatLng.getDouble("lat"), startLocationLatLng.getDouble("lng"));
        															// Several callbacks can run at once on Unirest's
        															// threads and share this map and completedCount
        															// without locking.
        															if (!matrix.containsKey(startLocation))  {
        																matrix.put(startLocation, new HashMap<Location, Double>());
        															}
        															
        															// Entry 0 is the origin itself and is skipped.
        															for (int i = 1; i < distanceArray.length(); i++) {
        																JSONObject ithLocationLatLng = locationArray.getJSONObject(i).getJSONObject("latLng");
        																Location ithLocation = new Location(ithLocationLatLng.getDouble("lat"), ithLocationLatLng.getDouble("lng"));

        																matrix.get(startLocation).put(ithLocation, distanceArray.getDouble(i));
        															}
        															
        															// Only successful responses count here; failure or
        															// cancellation ends the whole process instead.
        															this.distanceMatrix.completedCount++;
																	if (this.distanceMatrix.completedCount % 30 == 0) LoggerWrapper.get().fine(this.distanceMatrix.completedCount + " completed calls");
        													  }

        														public void failed(UnirestException e) {
																	LoggerWrapper.get().severe("Matrix generation HTTP call failed. Handling ungracefully: shutting down now.");
        															System.err.println("SEVERE - Matrix generation HTTP call failed. Handling ungracefully: shutting down now.");
        											         		e.printStackTrace();
        											        		try {
        											            		Unirest.shutdown();
        											        		} catch (java.io.IOException ioe) {
        											            		ioe.printStackTrace();
        											        		}
        											         		System.exit(-1);
        											        	}

        														public void cancelled() {
        															System.err.println("SEVERE - MapQuest API request cancelled for unknown reason. Handling ungracefully: shutting down now.");
        															LoggerWrapper.get().severe("MapQuest API request cancelled for unknown reason. Handling ungracefully: shutting down now.");
        											         		try {
        											            		Unirest.shutdown();
        											        		} catch (java.io.IOException ioe) {
        											            		ioe.printStackTrace();
        											        		}
        															System.exit(-1);
        														}
        												
        									        }.init(this));
												
        	    futureList.add(future);
				sentCount++;
          }
		}

		LoggerWrapper.get().info("Sent " + sentCount + " requests to MapQuest");

		// Sleep main thread until completedCount == sentCount
		long sleepCountMs = 0;
		int sleepLengthMs = 5;
        
		int timeoutTime = 60000;
        int threshold = 60000;
        
		int lastCompletedCount = 0;
		// Polls every 5 ms until every request has completed. A failed request exits the process,
		// so this loop never waits for one.
		while (completedCount < sentCount) {
            // Checked once per minute of accumulated sleep. The wait aborts only when a full
            // minute passes with no new completions, so slow but steady progress keeps it going.
            if (sleepCountMs > threshold) {
                if (lastCompletedCount == completedCount) {
					String message = "Timeout waiting for MapQuest responses. " + (sleepCountMs / 1000) + " seconds lapsed with no change in completions." + completedCount + "/" + sentCount + " requests were completed.";

					LoggerWrapper.get().severe(message);
					System.err.println("{ \"status\": \"fail\", \"message\": \"" + message + "\"}");
                    System.exit(-1);
                }
                else {
					LoggerWrapper.get().info("Waiting on MapQuest responses. " + (sleepCountMs / 1000) + " seconds have elapsed. " + (completedCount - lastCompletedCount) + " requests since last check. Total of " + completedCount + " requests completed.");
                }
                
                lastCompletedCount = completedCount;
                threshold += 60000;
            }

    		try {
				Thread.sleep(sleepLengthMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    		// Adds the nominal sleep, not the measured time, so the reported seconds can fall
    		// short of the real wait.
    		sleepCountMs += sleepLengthMs;
		}

		// Set only after every sent request has been counted as completed.
		matrixGenerated = true;
		LoggerWrapper.get().info("MapQuest Distance Matrix completed in " + (sleepCountMs / 1000) + " seconds.");
	}

	@Override
	public void finalize() throws Throwable {
        try {
            // Shuts down the shared Unirest client, which Driver also uses and shuts down.
            Unirest.shutdown();
        }
		catch (java.io.IOException ioe)	{
            ioe.printStackTrace();
        }
		
		super.finalize();
	}
	
}
