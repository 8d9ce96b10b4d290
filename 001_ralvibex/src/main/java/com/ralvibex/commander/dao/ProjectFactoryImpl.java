package com.ralvibex.commander.dao;

/**
 * The project factory the server runs with.
 */
public class ProjectFactoryImpl extends ProjectFactory {
}
