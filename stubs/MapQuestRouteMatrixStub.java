// A stand-in for MapQuest's route matrix service, for runs and tests on a machine that can't reach
// MapQuest. It answers POST /directions/v2/routematrix: the body's "locations" are "lat,lng"
// strings, the first being the origin, and the answer gives for each of them its coordinates and
// the great-circle distance in miles from the origin to it.
// Start: java -cp <jar with dependencies> stubs/MapQuestRouteMatrixStub.java <port>
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapQuestRouteMatrixStub {

  private static final double EARTH_RADIUS_MILES = 3958.8;

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }

  // Port 0 takes any free port: the returned server's address tells which.
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/directions/v2/routematrix", exchange -> {
      JSONArray locations = new JSONObject(read(exchange.getRequestBody()))
          .getJSONArray("locations");
      double[] origin = latLng(locations.getString(0));
      JSONArray distances = new JSONArray();
      JSONArray answered = new JSONArray();
      for (int i = 0; i < locations.length(); i++) {
        double[] location = latLng(locations.getString(i));
        distances.put(miles(origin, location));
        answered.put(new JSONObject().put("latLng",
            new JSONObject().put("lat", location[0]).put("lng", location[1])));
      }
      byte[] answer = new JSONObject().put("distance", distances).put("locations", answered)
          .toString().getBytes("UTF-8");
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
    return server;
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1;) {
      bytes.write(buffer, 0, n);
    }
    return bytes.toString("UTF-8");
  }

  private static double[] latLng(String text) {
    String[] parts = text.split(",");
    return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
  }

  // Haversine formula.
  private static double miles(double[] from, double[] to) {
    double dLat = Math.toRadians(to[0] - from[0]);
    double dLng = Math.toRadians(to[1] - from[1]);
    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0]))
        * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
    return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
  }
}
