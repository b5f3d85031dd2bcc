package edu.mit.ai.psg.traveler;

/**
 * A record that is only a label, such as the root "TracingCalls" that Trace.beginning makes.
 */
public class StringRecord extends ActivityRecordBase {
  protected String myString;

  public StringRecord(String string) {
    myString = string;
  }

  public String toString() {
    return myString;
  }
}
