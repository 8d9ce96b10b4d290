/*
 * Builds dynamic proxies for Arguments interfaces and routes each call through invoke. invoke
 * answers get, getPath and the Object methods itself, and treats every other method as a getter
 * handled by read. read looks up the values stored in the HashValueMap under the getter's argument
 * name and converts them by the getter's declared return type. Single values go through convert;
 * maps and collections go through readMany. readMany either passes a stored value through, runs a
 * registered digester rule set over the elements, builds a key-to-value map from element children,
 * or converts each item. An expander installed by setExpander is applied to the String results of
 * Expand getters on each read.
 */
package com.ralvibex.util;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.errors.EcException;

import java.beans.Introspector;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BinaryOperator;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RegexMatcher;
import org.apache.commons.digester3.RegexRules;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds an {@link Arguments} interface to a {@link HashValueMap}. A getter reads the values held
 * under its argument's name and converts them to its return type when it is called, so a bad value
 * fails with a {@link ConversionException} from the getter. A map or object collection whose
 * element has a registered rule set is built by running those digester rules over the elements.
 */
public final class ArgumentsProxy implements InvocationHandler {
    /**
     * The interface the proxy implements; its methods are scanned on every lookup by name.
     */
    @NotNull private final Class<? extends Arguments> m_type;
    @NotNull private final HashValueMap m_values;
    /**
     * Rule sets keyed by element name, consulted only for map and collection getters.
     */
    @NotNull private final Map<String, AbstractRuleSet> m_ruleSets;
    /**
     * Not final because setExpander installs it after creation; while null, Expand getters return
     * their values unexpanded.
     */
    @Nullable private BinaryOperator<String> m_expander;

    private ArgumentsProxy(@NotNull Class<? extends Arguments> type, @NotNull HashValueMap values,
                           @NotNull Map<String, AbstractRuleSet> ruleSets) {
        m_type = type;
        m_values = values;
        m_ruleSets = ruleSets;
    }

    @NotNull
    public static <A extends Arguments> A create(@NotNull Class<A> type, @NotNull HashValueMap values,
                                                 @NotNull Map<String, AbstractRuleSet> ruleSets) {
        // The proxy is defined in the interface's class loader, and cast checks that it implements
        // the requested type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                new ArgumentsProxy(type, values, ruleSets)));
    }

    /**
     * Has the proxy expand the values of its {@link Expand} getters: the expander takes an
     * argument's name and value and gives the value to use.
     */
    public static void setExpander(@NotNull Arguments arguments, @Nullable BinaryOperator<String> expander) {
        ((ArgumentsProxy) Proxy.getInvocationHandler(arguments)).m_expander = expander;
    }

    /**
     * The values behind a proxy made by {@link #create}.
     */
    @NotNull
    public static HashValueMap getValues(@NotNull Arguments arguments) {
        // The cast only holds for proxies whose handler is an ArgumentsProxy, that is, those made
        // by create.
        return ((ArgumentsProxy) Proxy.getInvocationHandler(arguments)).m_values;
    }

    /**
     * The element that carries a getter's argument: the name given by {@link ApiArgument#name()},
     * else the getter's property name.
     */
    @NotNull
    public static String argumentName(@NotNull Method getter) {
        ApiArgument doc = getter.getAnnotation(ApiArgument.class);
        if (doc != null && !doc.name().isEmpty()) {
            return doc.name();
        }
        String name = getter.getName();
        // Strips the is or get prefix and lowercases the first letter, so getProjectName gives
        // projectName. Introspector keeps a leading run of capitals, so getURL gives URL.
        return Introspector.decapitalize(name.substring(name.startsWith("is") ? 2 : 3));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Dispatch goes by method name alone; a get or getPath call without a single ArgumentName
        // argument falls through to read.
        switch (method.getName()) {
            case "get":
                if (args != null && args.length == 1 && args[0] instanceof ArgumentName) {
                    // The enum constant's name is the argument name, so constants must be spelled
                    // as the stored argument names.
                    return value(((ArgumentName) args[0]).name());
                }
                break;
            case "getPath":
                if (args != null && args.length == 1 && args[0] instanceof ArgumentName) {
                    // The reported path is just the argument's enum name.
                    return ((ArgumentName) args[0]).name();
                }
                break;
            case "toString":
                return m_type.getSimpleName() + m_values;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                // Identity equality, consistent with the identity hash code above, so two proxies
                // over equal values are never equal.
                return proxy == args[0];
            default:
        }
        // Every remaining method, including the interface's own getters, is read as a getter of
        // its argument name.
        return read(method);
    }

    /**
     * The named argument's value, converted by its getter when the interface has one.
     */
    @Nullable
    public static Object getValue(@NotNull Arguments arguments, @NotNull String name) {
        return ((ArgumentsProxy) Proxy.getInvocationHandler(arguments)).value(name);
    }

    @Nullable
    private Object value(@NotNull String name) {
        Method getter = findGetter(name);
        // Without a matching getter, the raw stored value is returned unconverted.
        return getter == null ? m_values.get(name) : read(getter);
    }

    @Nullable
    private Method findGetter(@NotNull String argumentName) {
        for (Method method : m_type.getMethods()) {
            // A match is a no-argument get or is method, other than get itself, whose argument
            // name or ApiArgument alternatName equals the requested name. The first such method
            // that getMethods yields is used.
            if (method.getParameterCount() == 0 && (method.getName().startsWith("get") || method.getName().startsWith("is"))
                    && !method.getName().equals("get") && (argumentName(method).equals(argumentName)
                    || method.getAnnotation(ApiArgument.class) != null
                    && argumentName.equals(method.getAnnotation(ApiArgument.class).alternatName()))) {
                return method;
            }
        }
        return null;
    }

    @Nullable
    private Object read(@NotNull Method getter) {
        String name = argumentName(getter);
        Type type = getter.getGenericReturnType();
        Class<?> rawType = getter.getReturnType();
        // Iterable counts only as the exact type, while any Map or Collection subtype is read as
        // many values.
        if (Map.class.isAssignableFrom(rawType) || Collection.class.isAssignableFrom(rawType)
                || Iterable.class.equals(rawType)) {
            ApiArgument doc = getter.getAnnotation(ApiArgument.class);
            // A non-empty alternatName takes precedence over the argument name as the element to
            // read many values from.
            String element = doc != null && !doc.alternatName().isEmpty() ? doc.alternatName() : name;
            List<Object> values = m_values.getAll(element);
            // Plural fallback: when nothing is stored under parameters, the values under parameter
            // are read instead.
            if (values.isEmpty() && element.endsWith("s")) {
                values = m_values.getAll(element.substring(0, element.length() - 1));
            }
            return readMany(element, values, rawType, type);
        }
        Object value = m_values.get(name);
        Object converted = convert(value, rawType);
        // For boolean, int and long returns, missing or blank values become false or 0, since a
        // proxy cannot hand back null for a primitive.
        if (converted == null && rawType.isPrimitive()) {
            return rawType == boolean.class ? Boolean.FALSE : convert("0", rawType);
        }
        // Expansion runs on each call, after conversion, and only on String results.
        return converted instanceof String && m_expander != null && getter.isAnnotationPresent(Expand.class)
                ? m_expander.apply(name, (String) converted) : converted;
    }

    @Nullable
    private Object readMany(@NotNull String element, @NotNull List<Object> values, @NotNull Class<?> rawType,
                            @NotNull Type type) {
        // Null, not an empty collection, is what a getter returns when no values were stored.
        if (values.isEmpty()) {
            return null;
        }
        // A single value already of the requested type, such as a whole list stored at once, is
        // passed through without conversion.
        if (values.size() == 1 && rawType.isInstance(values.get(0))) {
            return values.get(0);
        }
        AbstractRuleSet ruleSet = m_ruleSets.get(element);
        if (ruleSet != null) {
            Collection<Object> built = digest(ruleSet, values);
            if (Map.class.isAssignableFrom(rawType)) {
                // A map getter takes only the first object the rules built; when they built none,
                // the result is an empty immutable map.
                return built.isEmpty() ? Collections.emptyMap() : built.iterator().next();
            }
            return built;
        }
        if (Map.class.isAssignableFrom(rawType)) {
            Map<String, String> map = new LinkedHashMap<>();
            for (Object value : values) {
                // Map values must be dom4j Elements, since each one is cast here.
                List<Element> children = ((Element) value).elements();
                // The key is the child named after the element plus Name, else the first child.
                // The value is the child named value, else the first child that is not the key.
                // For element param, both <paramName>a</paramName><value>1</value> and
                // <x>a</x><y>1</y> give the entry a=1.
                Element key = ((Element) value).element(element + "Name");
                if (key == null && !children.isEmpty()) {
                    key = children.get(0);
                }
                Element entry = ((Element) value).element("value");
                if (entry == null && children.size() > 1) {
                    entry = children.get(children.get(0) == key ? 1 : 0);
                }
                // A later entry with the same key replaces the earlier value, and LinkedHashMap
                // keeps keys in first-insertion order.
                map.put(key == null ? null : key.getText(), entry == null ? null : entry.getText());
            }
            return map;
        }
        // The item type comes from the first type argument when it is a plain class; wildcards,
        // type variables and nested generics fall back to Object, and Object leaves items
        // unconverted.
        Class<?> itemType = type instanceof ParameterizedType
                && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class
                ? (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        List<Object> items = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof Collection) {
                // A stored collection is flattened into the result, and its items are not
                // converted.
                items.addAll((Collection<?>) value);
            } else {
                items.add(itemType == Object.class ? value : convert(value, itemType));
            }
        }
        return items;
    }

    @NotNull
    private static Collection<Object> digest(@NotNull AbstractRuleSet ruleSet, @NotNull List<Object> values) {
        // The elements are wrapped in one arguments root so the digester parses a single document.
        // String.matches requires each rule's pattern to match the whole element path.
        StringBuilder xml = new StringBuilder("<arguments>");
        for (Object value : values) {
            xml.append(((Element) value).asXML());
        }
        xml.append("</arguments>");
        Digester digester = new Digester();
        digester.setRules(new RegexRules(new RegexMatcher() {
            @Override
            public boolean match(String path, String pattern) {
                return path.matches(pattern);
            }
        }));
        digester.addRuleSet(ruleSet);
        Collection<Object> built = new ArrayList<>();
        // The list pushed first sits at the bottom of the digester stack, so rules can add what
        // they build to it.
        digester.push(built);
        try {
            digester.parse(new StringReader(xml.toString()));
        } catch (Exception e) {
            // An EcException anywhere in the cause chain is rethrown unchanged, so the caller sees
            // that error; any other failure becomes a ConversionException.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof EcException) {
                    throw (EcException) cause;
                }
            }
            throw new ConversionException(e.getMessage(), e);
        }
        return built;
    }

    /**
     * Converts one raw value to the given type.
     *
     * @throws ConversionException when the text does not fit the type
     */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(@Nullable Object value, @NotNull Class<?> type) {
        // Values already of the target type pass through, except Elements, whose text is used even
        // when Object is requested.
        if (value == null || type.isInstance(value) && !(value instanceof Element)) {
            return value;
        }
        String text = value instanceof Element ? ((Element) value).getText() : value.toString();
        // String and Object targets keep the text untrimmed; other types trim it and treat blank
        // text as null.
        if (type == String.class || type == Object.class) {
            return text;
        }
        text = text.trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            if (type == Boolean.class || type == boolean.class) {
                // Booleans accept 1, 0, true and false, the words in any case; any other text
                // throws.
                if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
                    return Boolean.TRUE;
                }
                if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
                    return Boolean.FALSE;
                }
                throw new ConversionException("'" + text + "' is not a boolean");
            }
            if (type == Integer.class || type == int.class) {
                // NumberFormatException, and the IllegalArgumentException from UUID and enum
                // parsing, are rewrapped below. Enum names must match exactly, case included.
                return Integer.valueOf(text);
            }
            if (type == Long.class || type == long.class) {
                return Long.valueOf(text);
            }
            if (type == UUID.class) {
                return UUID.fromString(text);
            }
            if (type.isEnum()) {
                return Enum.valueOf((Class<Enum>) type, text);
            }
        } catch (IllegalArgumentException e) {
            throw new ConversionException("'" + text + "' is not a valid " + type.getSimpleName(), e);
        }
        // Reached for any target type not handled above, such as Double.
        throw new ConversionException("Cannot convert '" + text + "' to " + type.getSimpleName());
    }
}
