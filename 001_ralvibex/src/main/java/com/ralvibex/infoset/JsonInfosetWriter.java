/*
 * Builds a JSON object tree from infoset events, keeping a stack of open objects whose top
 * receives each new field. An object begin adds an empty child object under its name and pushes
 * it, a property adds a text node, and an object end pops. Unwrap events are ignored.
 */
package com.ralvibex.infoset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the rendering's events into a JSON object: an element into a field, an element that
 * repeats into an array.
 */
final class JsonInfosetWriter extends DefaultInfosetListener {
    @NotNull private final Deque<ObjectNode> m_open = new ArrayDeque<>();

    JsonInfosetWriter(@NotNull ObjectNode root) {
        // The root stays at the bottom of the stack, so fields outside any object land on it.
        m_open.push(root);
    }

    @Override
    public void onEvent(@NotNull InfosetContext context, @NotNull InfosetEvent event) {
        if (event.isUnwrap()) {
            return;
        }
        switch (event.getType()) {
            case OBJECT_BEGIN:
                ObjectNode child = m_open.peek().objectNode();
                add(event.getName(), child);
                m_open.push(child);
                break;
            case PROPERTY_BODY:
                add(event.getName(), m_open.peek().textNode(event.getValue()));
                break;
            case OBJECT_END:
                m_open.pop();
                break;
            default:
        }
    }

    /**
     * For name "item" with values a, b and c, a is set as a plain field, b replaces it with the
     * array [a, b], and c is appended to give [a, b, c].
     */
    private void add(@NotNull String name, @NotNull JsonNode value) {
        ObjectNode parent = m_open.peek();
        JsonNode existing = parent.get(name);
        if (existing == null) {
            parent.set(name, value);
        } else if (existing instanceof ArrayNode) {
            ((ArrayNode) existing).add(value);
        } else {
            parent.putArray(name).add(existing).add(value);
        }
    }
}
