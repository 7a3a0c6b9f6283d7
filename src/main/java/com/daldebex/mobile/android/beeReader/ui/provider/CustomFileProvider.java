/*
 * Subclasses FileProvider without overriding anything, adding only a zero-valued flag constant.
 */
package com.daldebex.mobile.android.beeReader.ui.provider;

import androidx.core.content.FileProvider;

public class CustomFileProvider extends FileProvider {
  public static final int NO_FLAGS = 0x0;
}
