package com.ralvibex.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Property;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.PropertyException;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Expands the property references "$[...]" in a string, innermost first. A reference is a property
 * path, read in the context object and itself expanded, or one of "/increment &lt;path&gt;" (the
 * counter's new value), "/timestamp [format]" (the time now) and "/javascript &lt;expression&gt;"
 * (the expression's value, see {@link #javascript}).
 */
public class StringExpander {
    private static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private PropertyFactory m_propertyFactory;

    /**
     * @param contextObject what relative paths and "/my..." references start from, or null
     * @throws PropertyException NoSuchProperty, PropertyExpansionCycle, InvalidPropertyContext or
     *                           the error of a failing reference
     */
    @Nullable
    public String expand(@NotNull Context<?> context, @Nullable Object contextObject, @Nullable String text) {
        if (text == null || !text.contains("$[")) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        int done = 0;
        for (int start = text.indexOf("$[", done); start >= 0; start = text.indexOf("$[", done)) {
            int depth = 1;
            int end = start + 2;
            for (; end < text.length() && depth > 0; end++) {
                if (text.startsWith("$[", end)) {
                    depth++;
                    end++;
                } else if (text.charAt(end) == ']') {
                    depth--;
                }
            }
            if (depth > 0) {
                break;
            }
            result.append(text, done, start);
            String reference = expand(context, contextObject, text.substring(start + 2, end - 1)).trim();
            result.append(resolve(context, contextObject instanceof Entity ? (Entity) contextObject : null, reference));
            done = end;
        }
        return result.append(text.substring(done)).toString();
    }

    @NotNull
    private String resolve(@NotNull Context<?> context, @Nullable Entity contextObject, @NotNull String reference) {
        String[] command = reference.split("\\s+", 2);
        String argument = command.length > 1 ? command[1] : "";
        switch (command[0]) {
            case "/increment":
                return String.valueOf(m_propertyFactory.increment(context, contextObject, argument, 1, true).getValue());
            case "/timestamp":
                return new SimpleDateFormat(argument.isEmpty() ? DEFAULT_TIMESTAMP_FORMAT : argument).format(new Date());
            case "/javascript":
                return javascript(contextObject, argument);
            default:
                Property<?> property = m_propertyAccessor.createLookup().setContext(contextObject).setPath(reference)
                        .setExtendedSearch(true).setExpand(true).getProperty(context);
                Object value = property == null ? null : property.getValue();
                if (!(value instanceof String)) {
                    throw new PropertyException(ErrorCodes.InvalidPropertyValue, reference,
                            "'%s' is a property sheet, not a value", reference);
                }
                return (String) value;
        }
    }

    /**
     * The value of a JavaScript expression as text. The context object and its containers are the
     * script's variables "my&lt;Type&gt;", such as "myProject", whose attributes it reads by name
     * ("myProject.name").
     *
     * @throws PropertyException InvalidPropertyValue when the script fails
     */
    @NotNull
    public String javascript(@Nullable Entity contextObject, @NotNull String expression) {
        ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
        for (Entity entity = contextObject; entity != null; entity = m_propertyAccessor.containerOf(entity)) {
            String type = entity.getEntityType().getName();
            engine.put("my" + Character.toUpperCase(type.charAt(0)) + type.substring(1), entity);
        }
        try {
            Object value = engine.eval(expression);
            if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
                return String.valueOf(((Double) value).longValue());
            }
            return value == null ? "" : value.toString();
        } catch (ScriptException e) {
            throw new PropertyException(ErrorCodes.InvalidPropertyValue, expression, "JavaScript error in '%s': %s",
                    expression, e.getMessage());
        }
    }
}
