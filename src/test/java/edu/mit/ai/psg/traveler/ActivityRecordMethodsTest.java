/*
 * Runs ActivityRecordMethods' own checks of its biography and thread iterators and expects each to
 * return 0.
 */
package edu.mit.ai.psg.traveler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActivityRecordMethodsTest {
  @Test
  public void biographyIteratorsMatchTheDrawing() {
    assertEquals(0, ActivityRecordMethods.testInBiographyIterator());
  }

  @Test
  public void threadIteratorsMatchTheDrawing() {
    assertEquals(0, ActivityRecordMethods.testInThreadIterator());
  }
}
