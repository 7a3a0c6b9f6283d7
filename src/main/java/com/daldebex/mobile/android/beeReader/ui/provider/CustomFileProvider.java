package com.daldebex.mobile.android.beeReader.ui.provider;

import a0.b_2;

/**
 * Adds nothing to its superclass except the NO_FLAGS constant, whose value is zero.
 */
public class CustomFileProvider extends b_2 {
  public static final int NO_FLAGS = 0x0;
}
