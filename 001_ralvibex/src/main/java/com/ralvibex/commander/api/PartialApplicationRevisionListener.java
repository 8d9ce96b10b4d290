package com.ralvibex.commander.api;

import com.ralvibex.domain.Component;
import com.ralvibex.domain.Process;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the components and processes of a partial application revision by their names and ids
 * alone; their revisions say the rest.
 */
class PartialApplicationRevisionListener extends DefaultInfosetListener {
    @NotNull
    @Override
    public <T> Pair<Boolean, T> acceptProperty(@NotNull InfosetContext context, @NotNull Object object,
                                               @NotNull String name, @Nullable T value) throws InterruptedException {
        if (object instanceof Component || object instanceof Process) {
            String element = InfosetStreamer.getElementName(object);
            return new Pair<>(name.equals(element + "Id") || name.equals(element + "Name"), value);
        }
        return super.acceptProperty(context, object, name, value);
    }
}
