/*
 * Walks an object graph and turns it into begin, end and property events for the context's
 * listeners, the last of which writes the output. process starts a fresh Walk per call. The Walk
 * asks each listener in turn to accept or replace every object and property, reads each object's
 * Infoset getters from a per-class cache, and recurses into nested objects, collections and maps.
 * An identity set of the objects on the current path stops cycles.
 */
package com.ralvibex.infoset;

import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.util.Pair;
import com.ralvibex.util.TargetClassAware;

import java.beans.Introspector;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Renders objects through a context's listeners. An object becomes an element holding one element
 * per {@link Infoset} getter (a proxy whose handler names the class it stands for, those of that
 * class too, read through the handler); an entity also gets its id and, when named, its name, as
 * "&lt;element&gt;Id" and "&lt;element&gt;Name", and its containers' names before its other
 * properties. Collections repeat their items, dates are written in ISO 8601 UTC, booleans as "1"
 * or "0". Seen through {@link InfosetViews.TopLevel}, a
 * property sheet inside another one renders only its id.
 */
public class InfosetStreamer {
    /**
     * Per-class list of rendered getters with their element names, sorted by name. It is
     * concurrent because one map serves every walk; entries are never removed.
     */
    private static final Map<Class<?>, List<Pair<String, Method>>> s_properties = new ConcurrentHashMap<>();

    /**
     * Renders the root through the context.
     *
     * @return what the context builds, such as a {@link JsonInfosetResult}, or null
     */
    @Nullable
    public Object process(@NotNull InfosetContext context, @Nullable Object root) throws InterruptedException {
        // A new Walk per call means no path state carries over from one rendering to the next.
        new Walk(context).root(root);
        return context.getResult();
    }

    /**
     * The element an object is rendered as: its type's given name, else its class name less an
     * "Impl" or "Result" ending, in lower camel case.
     */
    @NotNull
    public static String getElementName(@NotNull Object object) {
        // Superclasses are searched nearest first, so a subclass's non-empty name wins over an
        // ancestor's. An empty name is passed over as if the annotation were absent.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            InfosetType infosetType = type.getAnnotation(InfosetType.class);
            if (infosetType != null && !infosetType.name().isEmpty()) {
                return infosetType.name();
            }
        }
        // Interfaces are consulted only when no class in the chain gives a name.
        for (Class<?> type : ClassUtils.getAllInterfacesForClassAsSet(object.getClass())) {
            InfosetType infosetType = type.getAnnotation(InfosetType.class);
            if (infosetType != null && !infosetType.name().isEmpty()) {
                return infosetType.name();
            }
        }
        // An entity with no named InfosetType takes its entity type's name, ahead of the
        // class-name fallback.
        if (object instanceof Entity) {
            return ((Entity) object).getEntityType().getName();
        }
        // Example: JobImpl becomes "job" and RunResult becomes "run", while URLValue stays
        // "URLValue" because decapitalize keeps a leading run of capitals.
        return Introspector.decapitalize(object.getClass().getSimpleName().replaceFirst("(Impl|Result)$", ""));
    }

    /**
     * Text for a simple value, or null for a value that is an object of its own.
     */
    @Nullable
    public static String toText(@Nullable Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            // SimpleDateFormat is not thread-safe, so a fresh one per call lets this static method
            // run from any thread. The literal Z is correct only because the zone is set to UTC;
            // the epoch renders as 1970-01-01T00:00:00.000Z.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format((Date) value);
        }
        // name() is used rather than toString, so an overridden toString does not change the text.
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof CharSequence || value instanceof Number || value instanceof UUID || value instanceof Character) {
            return value.toString();
        }
        // Anything else, including collections, maps and null, yields null, and the walk treats it
        // as structure rather than text.
        return null;
    }

    /**
     * The getter of the class's rendered property of the name, or null when it has none.
     */
    @Nullable
    public static Method findProperty(@NotNull Class<?> type, @NotNull String name) {
        // Shares the walk's cache, so a lookup builds the class's property list on first use, and
        // the first match is taken in name order.
        return infosetProperties(type).stream().filter(property -> property.getFirst().equals(name))
                .map(Pair::getSecond).findFirst().orElse(null);
    }

    @NotNull
    private static List<Pair<String, Method>> infosetProperties(@NotNull Class<?> type) {
        return s_properties.computeIfAbsent(type, key -> {
            List<Pair<String, Method>> properties = new ArrayList<>();
            // User-declared methods from the whole hierarchy, with overridden ones counted once;
            // findMergedAnnotation also finds Infoset on an overridden method.
            for (Method method : ReflectionUtils.getUniqueDeclaredMethods(key, ReflectionUtils.USER_DECLARED_METHODS)) {
                Infoset infoset = AnnotatedElementUtils.findMergedAnnotation(method, Infoset.class);
                if (infoset != null && method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())) {
                    String name = infoset.name();
                    if (name.isEmpty()) {
                        // Example: getJobName gives jobName and isActive gives active, but getaway
                        // keeps its name because the prefix must be followed by a capital.
                        name = method.getName().replaceFirst("^(get|is)(?=[A-Z])", "");
                        name = Introspector.decapitalize(name);
                    }
                    // Made accessible once here, so invoke works on non-public getters in every
                    // later walk.
                    method.setAccessible(true);
                    properties.add(new Pair<>(name, method));
                }
            }
            // Sorting fixes element order by name, independent of reflection order.
            properties.sort(Comparator.comparing(Pair::getFirst));
            return properties;
        });
    }

    private static final class Walk {
        @NotNull private final InfosetContext m_context;
        /**
         * Identity rather than equals, so equal but distinct objects both render. It holds only
         * the open objects on the current path, so a shared object renders again under each owner.
         */
        @NotNull private final Set<Object> m_path = Collections.newSetFromMap(new IdentityHashMap<>());

        Walk(@NotNull InfosetContext context) {
            m_context = context;
        }

        void root(@Nullable Object root) throws InterruptedException {
            // A collection root gets no wrapping element: each non-null item becomes a top-level
            // element named after its own type, and is never unwrapped.
            if (root instanceof Collection) {
                for (Object item : (Collection<?>) root) {
                    if (item != null) {
                        object(item, getElementName(item), false);
                    }
                }
            } else if (root != null) {
                // Found on the class a proxy stands for too.
                InfosetType type = AnnotatedElementUtils.findMergedAnnotation(root.getClass(), InfosetType.class);
                object(root, getElementName(root), type != null && type.unwrap());
            }
        }

        private void object(@NotNull Object object, @NotNull String name, boolean unwrap) throws InterruptedException {
            Object accepted = object;
            // Each listener sees what the previous one returned, and the first null drops the
            // object with no events at all.
            for (InfosetListener listener : m_context.getListeners()) {
                accepted = listener.acceptObject(m_context, accepted, name);
                if (accepted == null) {
                    return;
                }
            }
            // The check runs on the accepted object. An object already open higher on the path is
            // skipped, which ends cycles such as a child pointing back to its parent.
            if (!m_path.add(accepted)) {
                return;
            }
            fire(InfosetEvent.Type.OBJECT_BEGIN, name, accepted, null, unwrap);
            properties(accepted);
            fire(InfosetEvent.Type.OBJECT_END, name, accepted, null, unwrap);
            // Removed after its end event, so sibling branches may render the same object again.
            m_path.remove(accepted);
        }

        private void properties(@NotNull Object object) throws InterruptedException {
            List<Pair<String, Method>> properties = infosetProperties(object.getClass());
            // For a JDK proxy the handler is kept so that getters of the class it stands for can
            // be invoked through it.
            InvocationHandler handler = Proxy.isProxyClass(object.getClass()) ? Proxy.getInvocationHandler(object) : null;
            // When the handler names a concrete class, that class's properties are merged in, and
            // the proxy's own win on equal names. Example: a proxy with name, over a class with
            // name and size, yields name from the proxy and size from the class, re-sorted.
            if (handler instanceof TargetClassAware && !((TargetClassAware) handler).getTargetClass().isInterface()) {
                List<Pair<String, Method>> proxied = properties;
                properties = new ArrayList<>(infosetProperties(((TargetClassAware) handler).getTargetClass()));
                properties.removeIf(property -> proxied.stream().anyMatch(other -> other.getFirst().equals(property.getFirst())));
                properties.addAll(proxied);
                properties.sort(Comparator.comparing(Pair::getFirst));
            }
            if (object instanceof Entity) {
                // The names of its containers come first, as a generated DSL block needs them
                // before the objects it holds.
                Set<String> containers = ((Entity) object).getEntityType().getContainers().stream()
                        .map(type -> type.getName() + "Name").collect(Collectors.toSet());
                // Copied before sorting, since the cached list is shared.
                properties = new ArrayList<>(properties);
                // false sorts before true, so container names come first. The sort is stable, so
                // the rest keep their name order.
                properties.sort(Comparator.comparing(property -> !containers.contains(property.getFirst())));
                String element = getElementName(object);
                // The id and name are generated only when no getter already renders under that
                // name, and they are emitted before any getter. Example: a job entity gets jobId,
                // then jobName when it is Named.
                if (properties.stream().noneMatch(property -> property.getFirst().equals(element + "Id"))) {
                    property(object, element + "Id", ((Entity) object).getId(), null);
                }
                if (object instanceof Named && properties.stream().noneMatch(property -> property.getFirst().equals(element + "Name"))) {
                    property(object, element + "Name", ((Named) object).getName(), null);
                }
            }
            // The count includes the sheet itself, so more than one means it sits inside another
            // sheet. It then stops after the id and name written above.
            if (object instanceof PropertySheet && m_context.hasView(InfosetViews.TopLevel.class)
                    && m_path.stream().filter(PropertySheet.class::isInstance).count() > 1) {
                return;
            }
            for (Pair<String, Method> property : properties) {
                Infoset infoset = AnnotatedElementUtils.findMergedAnnotation(property.getSecond(), Infoset.class);
                // A getter limited to views is skipped unless the context has one of them. A
                // context view that extends a listed view also counts.
                if (infoset.views().length > 0 && Arrays.stream(infoset.views()).noneMatch(m_context::hasView)) {
                    continue;
                }
                Object value;
                try {
                    Method getter = property.getSecond();
                    // A getter that the object's class does not declare belongs to the class
                    // behind the proxy, and is read through its handler.
                    value = getter.getDeclaringClass().isInstance(object) ? getter.invoke(object)
                            : handler.invoke(object, getter, new Object[0]);
                    // An Iterator is drained into a list here because the later steps handle only
                    // collections.
                    if (value instanceof Iterator) {
                        List<Object> items = new ArrayList<>();
                        ((Iterator<?>) value).forEachRemaining(items::add);
                        value = items;
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Throwable e) {
                    // A checked failure, such as an InvocationTargetException wrapping a getter's
                    // exception, is unwrapped when its cause is a RuntimeException. Otherwise it
                    // becomes an IllegalStateException naming the property and the object.
                    Throwable cause = e.getCause() instanceof RuntimeException ? e.getCause() : e;
                    throw cause instanceof RuntimeException ? (RuntimeException) cause
                            : new IllegalStateException("Cannot read " + property.getFirst() + " of " + object, cause);
                }
                property(object, property.getFirst(), value, infoset);
            }
        }

        private void property(@NotNull Object object, @NotNull String name, @Nullable Object value,
                              @Nullable Infoset infoset) throws InterruptedException {
            // Chained like objects: any answer other than TRUE drops the property, and each
            // listener sees the previous listener's value.
            for (InfosetListener listener : m_context.getListeners()) {
                Pair<Boolean, Object> accepted = listener.acceptProperty(m_context, object, name, value);
                if (!Boolean.TRUE.equals(accepted.getFirst())) {
                    return;
                }
                value = accepted.getSecond();
            }
            // A null value, whether read from the getter or returned by a listener, renders
            // nothing.
            if (value == null) {
                return;
            }
            // allMatch also holds for an empty map, which then renders as an empty collection.
            if (value instanceof Map && ((Map<?, ?>) value).values().stream().allMatch(Named.class::isInstance)) {
                // A map of named objects, e.g. an application's tiers by name, renders as their collection.
                value = ((Map<?, ?>) value).values();
            }
            String valueProperty = infoset == null ? "" : infoset.valueProperty();
            String text = toText(value);
            if (text != null) {
                fire(InfosetEvent.Type.PROPERTY_BODY, name, object, text, false);
            } else if (value instanceof Collection) {
                // Without unwrap, an element named after the property surrounds the items; with
                // unwrap, the items go straight into the owner's element.
                boolean unwrap = infoset != null && infoset.unwrap();
                if (!unwrap) {
                    fire(InfosetEvent.Type.OBJECT_BEGIN, name, value, null, false);
                }
                for (Object item : (Collection<?>) value) {
                    if (item != null) {
                        // Example: a list of strings under tags gives repeated tags elements,
                        // while a list of jobs gives job elements, unless childName overrides
                        // both.
                        String itemName = infoset != null && !infoset.childName().isEmpty() ? infoset.childName()
                                : toText(item) != null ? name : getElementName(item);
                        item(object, itemName, item, valueProperty);
                    }
                }
                if (!unwrap) {
                    fire(InfosetEvent.Type.OBJECT_END, name, value, null, false);
                }
            } else if (value instanceof Map) {
                // Any other map renders as an element whose children are named by String.valueOf
                // of each key; item skips null values.
                fire(InfosetEvent.Type.OBJECT_BEGIN, name, value, null, false);
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    item(value, String.valueOf(entry.getKey()), entry.getValue(), "");
                }
                fire(InfosetEvent.Type.OBJECT_END, name, value, null, false);
            } else if (infoset != null && infoset.unwrap() && valueProperty.isEmpty()) {
                // An unwrapped object's properties go directly into the enclosing element.
                object(value, name, true);
            } else {
                // A single nested object, or with valueProperty the text of one of its properties,
                // under the property's name.
                item(object, name, value, valueProperty);
            }
        }

        private void item(@NotNull Object owner, @NotNull String name, @Nullable Object item, @NotNull String valueProperty)
                throws InterruptedException {
            if (item == null) {
                return;
            }
            if (!valueProperty.isEmpty()) {
                // The value property may itself be null, and then nothing renders.
                item = readProperty(item, valueProperty);
            }
            String text = toText(item);
            if (text != null) {
                fire(InfosetEvent.Type.PROPERTY_BODY, name, owner, text, false);
            } else if (item != null) {
                object(item, name, false);
            }
        }

        @Nullable
        private static Object readProperty(@NotNull Object object, @NotNull String property) {
            // Example: tierName tries getTierName, then isTierName. getMethod finds only public
            // methods, inherited ones included.
            String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
            for (String getter : new String[] {"get" + suffix, "is" + suffix}) {
                try {
                    return object.getClass().getMethod(getter).invoke(object);
                } catch (NoSuchMethodException e) {
                    // try the other form
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Cannot read " + property + " of " + object, e);
                }
            }
            // Reached only when neither getter form exists.
            throw new IllegalStateException(object.getClass().getName() + " has no property " + property);
        }

        private void fire(@NotNull InfosetEvent.Type type, @NotNull String name, @Nullable Object object,
                          @Nullable String value, boolean unwrap) throws InterruptedException {
            InfosetEvent event = new InfosetEvent(type, name, object, value, unwrap);
            // Every listener gets each event in list order, with the output last.
            for (InfosetListener listener : m_context.getListeners()) {
                listener.onEvent(m_context, event);
            }
        }
    }
}
