package com.ralvibex.dao;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.operation.Operation;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.ArgumentsProxy;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * The DSL's grammar: a method for each operation that carries a {@link DslMapping}, which creates
 * its object through the "create&lt;Method&gt;" operation (or the mapping's own create operation)
 * and changes an existing one through "modify&lt;Method&gt;".
 */
public class DslGrammarGenerator {
    @Lazywired
    private ApplicationContext m_applicationContext;

    @Nullable private volatile Map<String, DslMethod> m_methods;

    /**
     * A DSL method and the operations behind it.
     */
    public static final class DslMethod {
        @NotNull final DslMapping m_mapping;
        @NotNull final Operation<?, ?> m_create;
        @Nullable final Operation<?, ?> m_modify;
        /**
         * The getter of each argument the operations take, by argument name.
         */
        @NotNull final Map<String, Method> m_arguments = new TreeMap<>();
        /**
         * The type of the object, by the method's name or else its first positional argument.
         */
        @Nullable final EntityType m_type;
        /**
         * The arguments that name the object and its containers, which the calls in its block take on.
         */
        @NotNull final Set<String> m_scopeArguments = new HashSet<>();

        DslMethod(@NotNull DslMapping mapping, @NotNull Operation<?, ?> create, @Nullable Operation<?, ?> modify) {
            m_mapping = mapping;
            m_create = create;
            m_modify = modify;
            for (Operation<?, ?> operation : modify == null ? List.of(create) : List.of(create, modify)) {
                for (Method getter : operation.getArgumentsClass().getMethods()) {
                    if (getter.getParameterCount() == 0 && getter.getDeclaringClass() != Arguments.class
                            && getter.getName().matches("(get|is)[A-Z].*")) {
                        m_arguments.put(ArgumentsProxy.argumentName(getter), getter);
                    }
                }
            }
            EntityType type = EntityTypeRegistry.fromName(mapping.method());
            String locator = getLocator();
            m_type = type != null || locator == null ? type : EntityTypeRegistry.allTypes().stream()
                    .filter(candidate -> candidate.getLocator() != null && candidate.getLocator().name().equals(locator))
                    .findFirst().orElse(null);
            if (locator != null) {
                m_scopeArguments.add(locator);
            }
            addLocators(m_type);
        }

        private void addLocators(@Nullable EntityType type) {
            if (type != null && type.getLocator() != null) {
                m_scopeArguments.add(type.getLocator().name());
                type.getContainers().forEach(this::addLocators);
            }
        }

        /**
         * The argument that names the object: the first positional one.
         */
        @Nullable
        String getLocator() {
            return m_mapping.positionalArguments().length == 0 ? null : m_mapping.positionalArguments()[0];
        }
    }

    /**
     * The grammar's methods by name, read from the operation beans on first use.
     */
    @NotNull
    Map<String, DslMethod> getMethods() {
        Map<String, DslMethod> methods = m_methods;
        if (methods == null) {
            methods = new TreeMap<>();
            for (Operation<?, ?> operation : m_applicationContext.getBeansOfType(Operation.class).values()) {
                DslMapping mapping = ClassUtils.getUserClass(operation).getAnnotation(DslMapping.class);
                String name = mapping == null ? null : StringUtils.capitalize(mapping.method());
                Operation<?, ?> create = name == null ? null
                        : operation(mapping.create().isEmpty() ? "create" + name : mapping.create());
                if (create != null) {
                    methods.put(mapping.method(), new DslMethod(mapping, create, operation("modify" + name)));
                }
            }
            m_methods = methods;
        }
        return methods;
    }

    @Nullable
    private Operation<?, ?> operation(@NotNull String name) {
        return m_applicationContext.containsBean(name + "Operation")
                ? m_applicationContext.getBean(name + "Operation", Operation.class) : null;
    }

    /**
     * Help on the methods the DSL text names: how each is called, what it makes, the arguments it
     * takes and the methods nested in it; a list of all methods when the text names none.
     */
    @NotNull
    public String helpText(@NotNull String dsl) {
        Set<String> words = new HashSet<>(Arrays.asList(dsl.split("\\W+")));
        StringBuilder text = new StringBuilder();
        getMethods().forEach((name, method) -> {
            if (words.contains(name)) {
                String[] positional = method.m_mapping.positionalArguments();
                text.append(name).append(positional.length == 0 ? "" : " <" + String.join(">, <", positional) + ">")
                        .append(" [, <argument>: <value> ...] [, { <nested methods and assignments> }]")
                        .append(StringUtil.EOL);
                if (!method.m_mapping.description().isEmpty()) {
                    text.append("  ").append(method.m_mapping.description()).append(StringUtil.EOL);
                }
                method.m_arguments.forEach((argument, getter) -> {
                    ApiArgument doc = getter.getAnnotation(ApiArgument.class);
                    text.append("  ").append(argument).append(doc == null || doc.description().isEmpty() ? ""
                            : ": " + doc.description()).append(StringUtil.EOL);
                });
                if (method.m_mapping.children().length > 0) {
                    text.append("  nested: ").append(String.join(", ", method.m_mapping.children())).append(StringUtil.EOL);
                }
            }
        });
        return text.length() > 0 ? text.toString()
                : "DSL methods: " + String.join(", ", getMethods().keySet()) + StringUtil.EOL;
    }
}
