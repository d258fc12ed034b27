package com.lormeno.mobileapp.modules.howifeelexercise.extras;

/**
 * A mood of R.raw.moods, the same data as the How I Feel module's MoodData.
 */
public class MoodData extends com.lormeno.mobileapp.modules.howifeel.extras.MoodData {
  /**
   * Adds nothing to the parent: the id still starts as the ordinal.
   */
  public MoodData(int ordinal) {
    super(ordinal);
  }
}
