/*
 * Why a ResourceUsage waited: license, resource or workspace, each with its own wait-time getter.
 */
package com.ralvibex.commander.client.domain;

public enum WaitReason {
    license, resource, workspace
}
