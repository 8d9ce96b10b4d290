/*
 * Arguments for listing deployer applications. The interface adds nothing to the deployer
 * container arguments it extends.
 */
package com.ralvibex.commander.api;

public interface GetDeployerApplicationsArguments extends DeployerContainerArguments {}
