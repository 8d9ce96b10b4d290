package com.ralvibex.infoset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.jetbrains.annotations.NotNull;

/**
 * A rendering held as a JSON object: elements become fields, repeated elements arrays.
 */
public class JsonInfosetResult {
    @NotNull private final ObjectNode m_node;

    JsonInfosetResult(@NotNull ObjectNode node) {
        m_node = node;
    }

    @NotNull
    public ObjectNode asNode() {
        return m_node;
    }
}
