package com.ralvibex.infoset;

import com.ralvibex.persistence.EntityType;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ReflectionUtils;

/**
 * The properties of a type's objects by the names they are rendered under in a view, such as the
 * sort keys a client may give; read from the type's classes when first asked.
 */
public final class InfosetPropertyMap {
    @NotNull private final EntityType m_type;
    private final boolean m_storedOnly;
    @NotNull private final Class<?> m_view;
    @Nullable private volatile Map<String, String> m_names;

    /**
     * @param storedOnly whether to keep only the properties stored in the database
     */
    public InfosetPropertyMap(@NotNull EntityType type, boolean storedOnly, @NotNull Class<?> view) {
        m_type = type;
        m_storedOnly = storedOnly;
        m_view = view;
    }

    /**
     * The property rendered under the name, e.g. "name" for "jobName"; null for none.
     */
    @Nullable
    public String getPropertyName(@NotNull String infosetName) {
        Map<String, String> names = m_names;
        if (names == null) {
            names = new HashMap<>();
            for (Class<?> type : m_type.getImplementationClasses()) {
                Map<String, String> typeNames = new HashMap<>();
                typeNames.put(m_type.getName() + "Id", "id");
                typeNames.put(m_type.getName() + "Name", "name");
                for (Method method : ReflectionUtils.getUniqueDeclaredMethods(type, ReflectionUtils.USER_DECLARED_METHODS)) {
                    Infoset infoset = AnnotatedElementUtils.findMergedAnnotation(method, Infoset.class);
                    if (infoset != null && method.getParameterCount() == 0 && (infoset.views().length == 0
                            || Arrays.stream(infoset.views()).anyMatch(view -> view.isAssignableFrom(m_view)))) {
                        String property = Introspector.decapitalize(method.getName().replaceFirst("^(get|is)(?=[A-Z])", ""));
                        typeNames.put(infoset.name().isEmpty() ? property : infoset.name(), property);
                    }
                }
                if (m_storedOnly) {
                    typeNames.values().removeIf(property -> !isStored(type, property));
                }
                names.putAll(typeNames);
            }
            m_names = names;
        }
        return names.get(infosetName);
    }

    private static boolean isStored(@NotNull Class<?> type, @NotNull String property) {
        Field field = ReflectionUtils.findField(type, property);
        return field != null && !field.isAnnotationPresent(Transient.class)
                && !Modifier.isStatic(field.getModifiers());
    }
}
