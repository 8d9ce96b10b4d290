package com.ralvibex.domain;

/**
 * A project: the container of procedures, schedules, credentials and the other objects its users
 * author.
 */
public interface Project extends ProtectedEntity, Named {
}
