/*
 * Walks the no-argument getters of an arguments type, reads each value through its getter, and
 * checks it against the first recognised validation annotation on that getter. Each annotation
 * maps to a Kind, whose defaults are overlaid with the annotation's own attributes. check uses
 * that merged map for the error code, the bounds and the message template. Whether a value is
 * required depends on the CrudMode passed in, and the first failing getter ends the run with an
 * EcException located at its argument name.
 */
package com.ralvibex.validation;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.persistence.RequiredDeletableEntityType;
import com.ralvibex.persistence.RequiredEntityType;
import com.ralvibex.persistence.RequiredQueryableEntityType;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.ArgumentsProxy;
import com.ralvibex.util.CrudMode;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.ConversionException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks an operation's arguments against the validation annotations on the getters of its
 * arguments interface. Besides the annotations of this package, an annotation named Optional or
 * Required nested in an enum marks an argument of that enum type; a bad value fails with the
 * annotation's code, else with "Invalid" and the enum's name.
 */
public final class ArgumentValidator {
    /**
     * What an annotation checks, with the defaults for attributes the annotation does not have.
     */
    private enum Kind {
        /**
         * Defaults apply only where the annotation lacks the attribute: RequiredName declares no
         * min or max, so its bounds are these 1 to 255, while OptionalName's own min replaces the
         * 1.
         */
        NAME(ErrorCodes.InvalidName, 1, 255),
        TEXT(ErrorCodes.InvalidArgument, 0, Integer.MAX_VALUE),
        NUMBER(ErrorCodes.InvalidArgument, Long.MIN_VALUE, Long.MAX_VALUE),
        ID(ErrorCodes.InvalidObjectId, 0, 0),
        TEXTS(ErrorCodes.InvalidArgument, 0, 255),
        OBJECT(ErrorCodes.InvalidArgument, 0, 0),
        BOOLEAN(ErrorCodes.InvalidBoolean, 0, 0),
        PRESENCE(ErrorCodes.InvalidArgument, 0, 0),
        ENTITY_TYPE(ErrorCodes.MissingArgument, 0, 0),
        /**
         * With no fixed code, attributes builds one from the enclosing enum's simple name.
         */
        ENUM(null, 0, 0);

        @Nullable private final ErrorCodes m_code;
        private final long m_min;
        private final long m_max;

        Kind(@Nullable ErrorCodes code, long min, long max) {
            m_code = code;
            m_min = min;
            m_max = max;
        }
    }

    /**
     * Annotations absent from this map and not nested in an enum are ignored by check, so a new
     * validation annotation needs an entry here or its getters are only invoked.
     */
    private static final Map<Class<? extends Annotation>, Kind> s_kinds = Map.ofEntries(
            Map.entry(OptionalName.class, Kind.NAME), Map.entry(RequiredName.class, Kind.NAME),
            Map.entry(OptionalNameOrId.class, Kind.NAME), Map.entry(OptionalString.class, Kind.TEXT),
            Map.entry(RequiredString.class, Kind.TEXT), Map.entry(OptionalClob.class, Kind.TEXT),
            Map.entry(RequiredClob.class, Kind.TEXT), Map.entry(OptionalNumber.class, Kind.NUMBER),
            Map.entry(RequiredNumber.class, Kind.NUMBER), Map.entry(OptionalId.class, Kind.ID),
            Map.entry(RequiredId.class, Kind.ID), Map.entry(OptionalStringCollection.class, Kind.TEXTS),
            Map.entry(OptionalObject.class, Kind.OBJECT), Map.entry(RequiredObject.class, Kind.OBJECT),
            Map.entry(OptionalBoolean.class, Kind.BOOLEAN), Map.entry(RequiredBoolean.class, Kind.BOOLEAN),
            Map.entry(OptionalMap.class, Kind.PRESENCE), Map.entry(OptionalCollection.class, Kind.PRESENCE),
            Map.entry(RequiredEntityType.class, Kind.ENTITY_TYPE),
            Map.entry(RequiredQueryableEntityType.class, Kind.ENTITY_TYPE),
            Map.entry(RequiredDeletableEntityType.class, Kind.ENTITY_TYPE));

    private ArgumentValidator() {
    }

    /**
     * Checks every getter of the type, in the order of their argument names, and throws the first
     * failure, located at the argument's name. A value the getter cannot convert fails with the
     * annotation's code, or InvalidParameterValue when the getter has no validation annotation.
     */
    public static void validate(@NotNull Class<? extends Arguments> type, @NotNull Arguments args,
                                @NotNull CrudMode mode) {
        // Sorting by argument name, then by method name, reports the same failure on every run,
        // since getMethods returns methods in no fixed order.
        Method[] getters = Arrays.stream(type.getMethods()).filter(method -> method.getParameterCount() == 0)
                .sorted(Comparator.comparing(ArgumentsProxy::argumentName).thenComparing(Method::getName))
                .toArray(Method[]::new);
        for (Method getter : getters) {
            // Getters without a validation annotation are still invoked, so a value that cannot be
            // converted fails with InvalidParameterValue.
            check(getter, args, mode);
        }
    }

    private static void check(@NotNull Method getter, @NotNull Arguments args, @NotNull CrudMode mode) {
        String name = ArgumentsProxy.argumentName(getter);
        Annotation rule = null;
        Kind kind = null;
        // Only the first annotation that has a Kind counts; any further validation annotation on
        // the same getter is not checked.
        for (Annotation annotation : getter.getAnnotations()) {
            kind = kindOf(annotation);
            if (kind != null) {
                rule = annotation;
                break;
            }
        }
        Map<String, Object> attributes = rule == null ? Map.of() : attributes(rule, kind);
        ErrorCode code = rule == null ? ErrorCodes.InvalidParameterValue : errorCode((String) attributes.get("code"));
        Object value;
        try {
            value = getter.invoke(args);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e;
            // Reflection wraps the getter's exception, and a proxied getter may wrap it again in
            // UndeclaredThrowableException; both layers are peeled off to reach what the
            // conversion threw.
            while (cause instanceof InvocationTargetException || cause instanceof UndeclaredThrowableException) {
                cause = cause.getCause();
            }
            if (cause instanceof ConversionException) {
                throw failure(code, name, "is invalid: " + cause.getMessage());
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
        if (rule == null) {
            return;
        }
        // A primitive getter returns 0 or false for an argument that was never given. Reading the
        // raw values map lets such an argument count as null for the required test.
        if (getter.getReturnType().isPrimitive() && ArgumentsProxy.getValues(args).get(name) == null) {
            value = null;
        }
        // The empty string counts as missing, so a RequiredString with min 0 still rejects "".
        if ((value == null || "".equals(value)) && isRequired(getter, rule, mode)) {
            throw failure(code, name, "is required");
        }
        String problem = value == null ? null : problem(kind, attributes, value);
        // For ENTITY_TYPE, problem returns the empty string for every value only to route it here.
        // If entityTypeProblem finds nothing, problem becomes null and the value passes.
        if (problem != null && kind == Kind.ENTITY_TYPE) {
            problem = entityTypeProblem(rule, value);
            if (problem != null) {
                throw failure(ErrorCodes.InvalidType, name, problem);
            }
        }
        if (problem != null) {
            String message = (String) attributes.getOrDefault("message", "");
            // A non-empty message replaces the generated text, with {min} and {max} filled from
            // the merged attributes. For example, an OptionalNumber with min 1, max 10 and message
            // "must be from {min} to {max}", given 12, fails as 'x' must be from 1 to 10.
            throw failure(code, name, message.isEmpty() ? problem : message
                    .replace("{min}", attributes.get("min").toString())
                    .replace("{max}", attributes.get("max").toString()));
        }
    }

    /**
     * Returns null for an annotation that is not a validation annotation. An annotation type named
     * Optional or Required declared inside any enum is ENUM, so an enum can carry its own markers
     * without an entry in s_kinds.
     */
    @Nullable
    private static Kind kindOf(@NotNull Annotation annotation) {
        Class<? extends Annotation> type = annotation.annotationType();
        Class<?> owner = type.getDeclaringClass();
        if (owner != null && owner.isEnum()
                && (type.getSimpleName().equals("Optional") || type.getSimpleName().equals("Required"))) {
            return Kind.ENUM;
        }
        return s_kinds.get(type);
    }

    /**
     * The annotation's attributes over the defaults of its kind.
     */
    @NotNull
    private static Map<String, Object> attributes(@NotNull Annotation rule, @NotNull Kind kind) {
        Map<String, Object> attributes = new HashMap<>();
        // For ENUM the default code is Invalid plus the enum's simple name, so a Required nested
        // in an enum Color gives InvalidColor. A code attribute declared by the annotation
        // replaces this in the loop below.
        attributes.put("code", kind.m_code == null
                ? "Invalid" + rule.annotationType().getDeclaringClass().getSimpleName() : kind.m_code.name());
        attributes.put("min", kind.m_min);
        attributes.put("max", kind.m_max);
        try {
            for (Method attribute : rule.annotationType().getDeclaredMethods()) {
                // Every declared attribute is copied, defaults included, so only attributes the
                // annotation type lacks keep the kind's values.
                attributes.put(attribute.getName(), attribute.invoke(rule));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return attributes;
    }

    /**
     * An ApiArgument with requiredModes decides alone: the argument is required only when the
     * current mode is among them and is not NONE. A RequiredName documented for CREATE only may
     * therefore be left out on UPDATE. Without that list, the Required prefix of the annotation's
     * simple name decides.
     */
    private static boolean isRequired(@NotNull Method getter, @NotNull Annotation rule, @NotNull CrudMode mode) {
        ApiArgument doc = getter.getAnnotation(ApiArgument.class);
        if (doc != null && doc.requiredModes().length > 0) {
            return mode != CrudMode.NONE && Arrays.asList(doc.requiredModes()).contains(mode);
        }
        return rule.annotationType().getSimpleName().startsWith("Required");
    }

    /**
     * What is wrong with a present value, or null when it passes.
     */
    @Nullable
    private static String problem(@NotNull Kind kind, @NotNull Map<String, Object> attributes, @NotNull Object value) {
        long min = ((Number) attributes.get("min")).longValue();
        long max = ((Number) attributes.get("max")).longValue();
        switch (kind) {
            case NAME:
            case TEXT:
                if (!(value instanceof String)) {
                    return null;
                }
                String text = (String) value;
                if (text.length() < min || text.length() > max) {
                    // An open upper bound gives the shorter text. An OptionalString with min 3
                    // given "ab" fails as must be at least 3 characters long, while an
                    // OptionalName given "" fails as must be between 1 and 255 characters long.
                    return max == Integer.MAX_VALUE ? "must be at least " + min + " characters long"
                            : "must be between " + min + " and " + max + " characters long";
                }
                if (kind == Kind.NAME && !text.strip().equals(text)) {
                    return "must not begin or end with whitespace";
                }
                // Annotations without a pattern attribute fall back to the empty pattern, which
                // skips the match; String.matches needs the whole text to match.
                String pattern = (String) attributes.getOrDefault("pattern", "");
                return pattern.isEmpty() || text.matches(pattern) ? null : "must match the pattern " + pattern;
            case NUMBER:
                if (!(value instanceof Number)) {
                    return null;
                }
                long number = ((Number) value).longValue();
                return number < min ? "must be at least " + min : number > max ? "must be at most " + max : null;
            case ID:
                if (value instanceof String) {
                    try {
                        String id = ((String) value).trim();
                        // UUID.fromString also accepts short groups, so the parsed id is printed
                        // back and compared. "1-2-3-4-5" parses but prints as
                        // 00000001-0002-0003-0004-000000000005, so it is rejected. Letter case and
                        // surrounding spaces do not matter, and values that are not strings are
                        // not checked.
                        if (!UUID.fromString(id).toString().equalsIgnoreCase(id)) {
                            return "is not a valid id";
                        }
                    } catch (IllegalArgumentException e) {
                        return "is not a valid id";
                    }
                }
                return null;
            case TEXTS:
                // A single value outside a collection is checked as a one-entry list. Each entry
                // is measured by its String.valueOf length, so a null entry counts as the four
                // characters of null.
                for (Object entry : value instanceof Collection ? (Collection<?>) value : List.of(value)) {
                    if (String.valueOf(entry).length() > max) {
                        return "has an entry longer than " + max + " characters";
                    }
                }
                return null;
            case ENTITY_TYPE:
                return "";
            case OBJECT:
                Class<?> type = (Class<?>) attributes.get("type");
                return type.isInstance(value) ? null : "must be a " + type.getSimpleName();
            default:
                return null;
        }
    }

    /**
     * What is wrong with a type name that a queryable or deletable type must have; names of no
     * type at all are left to the operation, except where any type or a deletable one is needed.
     */
    @Nullable
    private static String entityTypeProblem(@NotNull Annotation rule, @NotNull Object value) {
        EntityType type = EntityTypeRegistry.fromName(value.toString());
        if (rule instanceof RequiredEntityType && type == null) {
            return "names no type of object";
        }
        if (rule instanceof RequiredQueryableEntityType && type != null && !type.isQueryable()) {
            return "names a type of object that cannot be searched";
        }
        if (rule instanceof RequiredDeletableEntityType && (type == null || !type.isDeletable())) {
            return "names a type of object that cannot be deleted";
        }
        return null;
    }

    @NotNull
    private static ErrorCode errorCode(@NotNull String code) {
        // Matches the text against the ErrorCodes names. A code that no constant has, such as one
        // made up for an enum, is wrapped in an ErrorCode of its own that carries the same text.
        return Arrays.stream(ErrorCodes.values()).filter(constant -> constant.name().equals(code))
                .<ErrorCode>map(constant -> constant).findFirst().orElse(() -> code);
    }

    @NotNull
    private static EcException failure(@NotNull ErrorCode code, @NotNull String name, @NotNull String problem) {
        // The message starts with the quoted argument name, so a missing projectName reads
        // 'projectName' is required, with projectName as the location too.
        return EcException.code(code).location(name).message("'" + name + "' " + problem).build();
    }
}
