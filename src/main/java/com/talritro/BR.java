/*
 * Declares class BR with one int constant, _all, equal to zero.
 */
package com.talritro;

public class BR {
  public static final int _all = 0;
}
