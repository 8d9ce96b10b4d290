/*
 * Three icon sizes, each holding a CSS pixel string that getPixels returns, such as "32px".
 */
package com.ralvibex.commander.gwt.client.ui;

/**
 * Enum of Commander icon sizes.
 */
public enum IconSize
{
  small("16px"),
  medium("32px"),
  large("50px");

  private final String m_pixels;
  IconSize(String pixels)
  {
      m_pixels = pixels;
  }

  public String getPixels()
  {
      return m_pixels;
  }
}
