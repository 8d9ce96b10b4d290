/*
 * Declares the view interfaces a rendering can be seen through, and combines several into one.
 * Because hasView tests isAssignableFrom, a context seen through a view also counts as having each
 * view it extends. So a Details rendering passes getters limited to Base.
 */
package com.ralvibex.infoset;

import java.lang.reflect.Proxy;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The views of the rendered objects.
 */
public final class InfosetViews {
    private InfosetViews() {
    }

    public interface Base extends InfosetView {
    }

    public interface Clone extends InfosetView {
    }

    public interface Details extends Base {
    }

    public interface Dsl extends InfosetView {
    }

    public interface DslProjectRelative extends Dsl {
    }

    public interface Export extends InfosetView {
    }

    public interface Info extends Base {
    }

    public interface JSON extends InfosetView {
    }

    public interface PipelineRun extends Base {
    }

    public interface Recursive extends InfosetView {
    }

    public interface ReleaseRun extends Base {
    }

    public interface Relocatable extends InfosetView {
    }

    public interface Secure extends InfosetView {
    }

    public interface StructureOnly extends Details {
    }

    public interface Summary extends Base {
    }

    public interface TopLevel extends InfosetView {
    }

    public interface WithVersionNumbers extends InfosetView {
    }

    /**
     * A view that is each of the given views.
     */
    @NotNull
    @SuppressWarnings({"unchecked", "deprecation"})
    public static Class<? extends InfosetView> compose(@NotNull Collection<Class<? extends InfosetView>> views) {
        // A single view is returned as it is, with no proxy class made.
        if (views.size() == 1) {
            return views.iterator().next();
        }
        // The proxy class implements every given interface, so hasView holds for each of them.
        // Example: composing Summary and Secure gives a class for which hasView(Base) and
        // hasView(Secure) both hold.
        return (Class<? extends InfosetView>) Proxy.getProxyClass(InfosetView.class.getClassLoader(),
                views.toArray(new Class<?>[0]));
    }
}
