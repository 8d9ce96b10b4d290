package com.ralvibex.commander.dao;

/**
 * The listener that the API's configuration registers as the prototype bean "replaceListener", a
 * new one for each lookup. No part of the server looks it up or calls on it, so it holds nothing
 * of its own.
 */
public class ReplaceListener {
}
