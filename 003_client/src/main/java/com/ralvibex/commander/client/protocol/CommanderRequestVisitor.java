/*
 * Receives a walked request: leaf values through visit, nested fragments between enter and leave,
 * and repeated values between enterCollection and leaveCollection.
 */
package com.ralvibex.commander.client.protocol;

public interface CommanderRequestVisitor {

    void enter(String name);

    void enterCollection(String name);

    void leave();

    void leaveCollection();

    void visit(String key, String value);
}
