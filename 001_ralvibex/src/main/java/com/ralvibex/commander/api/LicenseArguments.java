package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredName;

/**
 * Arguments for checking license entitlement.
 */
public interface LicenseArguments extends Arguments {

  /**
   * Returns the feature name of the license.
   */
  @ApiArgument(
    description = "Feature name of the license",
    position =  1
  )
  @RequiredName(code = "InvalidFeatureName")
  String getFeatureName();

  /**
   * Returns the product name of the license.
   */
  @ApiArgument(
    description = "Product name of the license",
    position =  0
  )
  @RequiredName(code = "InvalidProductName")
  String getProductName();
}
