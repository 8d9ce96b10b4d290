/*
 * Fills fields marked Lazywired while Spring populates each bean, walking the bean's class and its
 * superclasses. Most fields get a Spring AOP proxy whose target source finds the real bean on the
 * first call and keeps it, so a bean can be wired before the bean it refers to exists. Context,
 * environment and factory fields are resolved at once, and so are fields whose class has a public
 * final method.
 */
package com.ralvibex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.springframework.aop.TargetSource;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;

/**
 * Sets each {@link Lazywired} field to a proxy that finds its bean on the first call, so beans may
 * refer to each other, and to themselves, in any order; a field of a class with final methods,
 * which a proxy cannot pass on, gets its bean at once. The application context and environment
 * are set directly.
 */
public class LazywiredBeanPostProcessor implements InstantiationAwareBeanPostProcessor, BeanFactoryAware {
    private ConfigurableListableBeanFactory m_beanFactory;

    @Override
    public void setBeanFactory(@NotNull BeanFactory beanFactory) {
        // Any factory that is not a ConfigurableListableBeanFactory fails here with a
        // ClassCastException.
        m_beanFactory = (ConfigurableListableBeanFactory) beanFactory;
    }

    @Override
    public PropertyValues postProcessProperties(@NotNull PropertyValues values, @NotNull Object bean, @NotNull String beanName)
            throws BeansException {
        // getDeclaredFields includes private fields but not inherited ones, hence the walk up to,
        // but not including, Object.
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Lazywired.class)) {
                    field.setAccessible(true);
                    try {
                        field.set(bean, value(field, beanName));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Cannot set " + field, e);
                    }
                }
            }
        }
        // The values are returned unchanged, so Spring's own property injection still runs after
        // these fields are set.
        return values;
    }

    @NotNull
    private Object value(@NotNull Field field, @NotNull String beanName) {
        Class<?> type = field.getType();
        if (ApplicationContext.class.isAssignableFrom(type) || Environment.class.isAssignableFrom(type)
                || BeanFactory.class.isAssignableFrom(type)) {
            // Resolved at once by type, as a required dependency, so a missing one throws.
            return m_beanFactory.resolveDependency(new DependencyDescriptor(field, true), beanName);
        }
        // Object's final methods, such as getClass, are excluded because every class has them; any
        // other public final method makes the field eager.
        if (!type.isInterface() && Arrays.stream(type.getMethods()).anyMatch(method ->
                Modifier.isFinal(method.getModifiers()) && method.getDeclaringClass() != Object.class)) {
            // A proxy of the class would answer its final methods itself, without the bean.
            return new LazyTarget(field, beanName).getTarget();
        }
        ProxyFactory factory = new ProxyFactory();
        // An interface type gets an interface proxy; a class type gets a subclass proxy, which
        // needs a class that can be subclassed.
        if (type.isInterface()) {
            factory.addInterface(type);
        } else {
            factory.setProxyTargetClass(true);
        }
        factory.setTargetSource(new LazyTarget(field, beanName));
        return factory.getProxy(type.getClassLoader());
    }

    private final class LazyTarget implements TargetSource {
        @NotNull private final Field m_field;
        @NotNull private final String m_owner;
        /**
         * Volatile, so a target resolved on one thread is seen by others; it stays null until the
         * first call.
         */
        private volatile Object m_target;

        LazyTarget(@NotNull Field field, @NotNull String owner) {
            m_field = field;
            m_owner = owner;
        }

        @Override
        public Class<?> getTargetClass() {
            return m_field.getType();
        }

        @Override
        public boolean isStatic() {
            // Not static, so the proxy calls getTarget on every invocation; the caching happens in
            // m_target.
            return false;
        }

        @Override
        public Object getTarget() {
            if (m_target == null) {
                // The name is tried first: field m_userService looks for bean userService, used
                // only if it exists and matches the field type. Otherwise the field is resolved by
                // type for the owning bean, as required, so a missing bean throws.
                String name = m_field.getName().startsWith("m_") ? m_field.getName().substring(2) : m_field.getName();
                m_target = m_beanFactory.containsBean(name) && m_beanFactory.isTypeMatch(name, m_field.getType())
                        ? m_beanFactory.getBean(name)
                        : m_beanFactory.resolveDependency(new DependencyDescriptor(m_field, true), m_owner);
            }
            return m_target;
        }

        @Override
        public void releaseTarget(Object target) {
        }
    }
}
