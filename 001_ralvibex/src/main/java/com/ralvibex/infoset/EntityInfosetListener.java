/*
 * Reduces the event stream to one hook: onEntityEnd runs for each OBJECT_END event whose object is
 * an Entity. All other events and objects pass without a call.
 */
package com.ralvibex.infoset;

import com.ralvibex.domain.Entity;

import org.jetbrains.annotations.NotNull;

/**
 * A listener told when the rendering of each entity has ended.
 */
public class EntityInfosetListener extends DefaultInfosetListener {
    @Override
    public void onEvent(@NotNull InfosetContext context, @NotNull InfosetEvent event) throws InterruptedException {
        // Calling super first keeps the behaviour of any parent listener in the chain.
        super.onEvent(context, event);
        if (event.getType() == InfosetEvent.Type.OBJECT_END && event.getObject() instanceof Entity) {
            onEntityEnd((Entity) event.getObject());
        }
    }

    /**
     * Empty by default; subclasses override it to act when an entity's rendering ends.
     */
    protected void onEntityEnd(@NotNull Entity entity) {
    }
}
