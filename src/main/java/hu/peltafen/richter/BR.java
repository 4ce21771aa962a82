/*
 * Holds data-binding field ids; only _all, whose value is 0.
 */
package hu.peltafen.richter;

public class BR {
  public static final int _all = 0;
}
