package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Zone;

import java.util.List;

/**
 * BaseCallback typed to a List of Zone objects.
 */
public interface ZoneListCallback extends BaseCallback<List<Zone>> {}
