/*
 * Exports objects into DOM-backed results. Each export builds a context whose output listener adds
 * elements under a fresh result's node, and runs the streamer over the object. For a single plain
 * object it then hands back that object's own element rather than the root. createResult returns
 * an empty result without rendering anything.
 */
package com.ralvibex.infoset;

import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * Renders into {@link DomInfosetResult}s, in the details view unless told otherwise.
 */
public class ExportHelperImpl implements ExportHelper {
    /**
     * Nothing here assigns this field, yet each export dereferences it, so it must be filled in
     * before the first export.
     */
    @Lazywired
    private InfosetStreamer m_infosetStreamer;

    @NotNull
    @Override
    public InfosetResult createResult(@NotNull OperationContext<?, ?> context) {
        return new DomInfosetResult();
    }

    @NotNull
    @Override
    public InfosetResult exportSingle(@NotNull OperationContext<?, ?> context, @Nullable Object object)
            throws InterruptedException {
        return exportSingle(context, null, InfosetViews.Details.class, object);
    }

    @NotNull
    @Override
    public InfosetResult exportSingle(@NotNull OperationContext<?, ?> context, @Nullable InfosetListener listener,
                                      @NotNull Class<? extends InfosetView> view, @Nullable Object object)
            throws InterruptedException {
        DomInfosetResult result = new DomInfosetResult();
        // The output listener is added at build time after any listener given here, so the
        // result's node only receives what that listener let through.
        InfosetContextBuilder builder = InfosetContextBuilder.create().view(view).toElement(result.getNode());
        if (listener != null) {
            builder.listener(listener);
        }
        m_infosetStreamer.process(builder.build(), object);
        // A single object that is not unwrapped is its own element, whose children make the response.
        InfosetType type = object == null ? null : AnnotatedElementUtils.findMergedAnnotation(object.getClass(), InfosetType.class);
        // Worked cases: a list is never single, so its items stay as siblings under the root. A
        // plain object whose type lacks InfosetType, or has it without unwrap, is single. An
        // unwrapped type writes its properties straight into the root and is not single.
        boolean single = object != null && !(object instanceof Collection) && (type == null || !type.unwrap());
        // The lone element is taken only when exactly one was written; if a listener dropped the
        // object, leaving none, the empty root is returned.
        return single && result.getNode().elements().size() == 1 ? new DomInfosetResult(result.getNode().elements().get(0)) : result;
    }

    @NotNull
    @Override
    public InfosetResult exportMultiple(@NotNull OperationContext<?, ?> context, @NotNull Collection<?> objects)
            throws InterruptedException {
        // Being a Collection, the argument is never narrowed to one element here, even when it
        // holds one item.
        return exportSingle(context, null, InfosetViews.Details.class, objects);
    }
}
