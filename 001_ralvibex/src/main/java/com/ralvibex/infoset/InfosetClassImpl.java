/*
 * Decides from one object's class whether it renders as its own element, and names that element by
 * the streamer's naming rules.
 */
package com.ralvibex.infoset;

import com.ralvibex.domain.Entity;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ReflectionUtils;

/**
 * The infoset class of one object.
 */
public class InfosetClassImpl implements InfosetClass {
    @NotNull private final Object m_object;

    public InfosetClassImpl(@NotNull Object object) {
        m_object = object;
    }

    @Override
    public boolean isAnnotated() {
        Class<?> type = m_object.getClass();
        // Checks cheapest first: an Entity instance, then InfosetType anywhere in the class
        // hierarchy, then any user-declared method, inherited ones included, carrying Infoset
        // directly or as a meta-annotation.
        return m_object instanceof Entity || AnnotatedElementUtils.hasAnnotation(type, InfosetType.class)
                || Arrays.stream(ReflectionUtils.getUniqueDeclaredMethods(type, ReflectionUtils.USER_DECLARED_METHODS))
                        .anyMatch(method -> AnnotatedElementUtils.hasAnnotation(method, Infoset.class));
    }

    /**
     * The element the object renders as.
     */
    @NotNull
    public String getName() {
        return InfosetStreamer.getElementName(m_object);
    }
}
