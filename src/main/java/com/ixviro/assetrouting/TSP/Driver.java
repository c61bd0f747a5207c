package com.ixviro.assetrouting.TSP;

import com.google.gson.Gson;
import com.mashape.unirest.http.Unirest;

import java.util.ArrayList;

import org.json.JSONArray;

public class Driver {
	
	/**
	 * Driver - Takes route data, does route optimization (if route data was given), prints the updated route as JSON.
	 *
	 * Input is a single argument of the form "format~json"; only the "routes" format is handled.
	 * @param args
	 */

	public static void main(String [] args)	{
		// Only args[0] is read; with no argument this throws before any work. Its text is split on
		// every "~", so a "~" inside the JSON would cut the payload short.
		String inputString = args[0];
		String inputData [] = inputString.split("~");

		String dataFormat = inputData[0];
		String dataJson = inputData[1];

		if (dataFormat.equals("routes")) {
			Gson gson = new Gson();
			JSONArray jsonarray = new JSONArray(dataJson);

			ArrayList<Location> locations = new ArrayList<Location>();

			for (int i = 0; i < jsonarray.length(); i++) {
				Location loc = gson.fromJson(jsonarray.getJSONObject(i).toString(), Location.class);
				locations.add(loc);
			}

			MapQuestBigDistanceMatrixGenerator matrix = new MapQuestBigDistanceMatrixGenerator(locations);
			matrix.generate();

			TwoOptTSP twoOptTSP = new TwoOptTSP(matrix);
			// The first parsed location is the route's start.
			Route twoOptRoute = twoOptTSP.calculateRoute(matrix.getLocations().get(0));

			System.out.println("{\"routes\": " + gson.toJson(twoOptRoute.getLocations()) + "}");

        }

		// Runs whatever the format, so Unirest's worker threads are released even when nothing was
		// requested.
		try	{
			Unirest.shutdown();
		}
		catch (java.io.IOException ioe)	{
			ioe.printStackTrace();
		}
	}
	
}
