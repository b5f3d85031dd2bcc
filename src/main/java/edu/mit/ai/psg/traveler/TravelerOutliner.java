package edu.mit.ai.psg.traveler;

import edu.mit.ai.psg.jexa.Jexa;

import java.util.ResourceBundle;

/**
 * The Traveler's texts, from TravelerBundle.properties beside this class, and the set-up of the
 * outliner that displays records.
 */
public class TravelerOutliner {
  static final ResourceBundle travelerBundle =
    ResourceBundle.getBundle("edu.mit.ai.psg.traveler.TravelerBundle");

  public static String getTravelerBundleString(String key) {
    return travelerBundle.getString(key);
  }

  /** Registers the outlines that display records and their fields; later calls do nothing. */
  public static void ensureInitialized() {
    Jexa.ensureInitialized();
  }
}
