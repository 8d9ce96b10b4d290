package com.ralvibex.domain;

/**
 * What a deployer belongs to: a release, or a project.
 */
public interface DeployerContainer extends ProtectedEntity, Named {
}
