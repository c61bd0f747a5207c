package com.ixviro.assetrouting.TSP;

import java.util.logging.Logger;

/**
 * The program's logger. Its output goes to stderr, so stdout is left to the route's JSON.
 */
public class LoggerWrapper {

  /**
   * Every class gets this one logger, named after the package.
   */
  private static final Logger LOGGER = Logger.getLogger("com.ixviro.assetrouting.TSP");

  public static Logger get() {
    return LOGGER;
  }
}
