package com.ralvibex.dao;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ArgumentsProxy;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SecretDataMasker;
import com.ralvibex.util.StringUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import groovy.lang.Binding;
import groovy.lang.Closure;
import groovy.lang.GString;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyShell;
import groovy.lang.MissingMethodException;
import groovy.lang.MissingPropertyException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs DSL scripts: Groovy scripts whose calls of the grammar's methods ({@link DslGrammarGenerator})
 * change the object the call names through the method's modify operation when it exists, else make
 * it through the create operation, in the evaluation's context. A call takes the object's positional
 * arguments, named arguments and a block. The block runs in the scope of the object: the calls in it
 * address objects inside it, and an assignment sets one of its arguments or, for any other name, a
 * property of it. The script's variable "args" holds the parsed JSON parameters.
 */
public class DslEvaluator {
    @Lazywired
    private DslGrammarGenerator m_dslGrammarGenerator;
    @Lazywired
    private ContextFactory m_contextFactory;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private ObjectMapper m_objectMapper;

    /**
     * @param parameters        JSON text, the script's "args"
     * @param debug             whether to return, before the result, a line per operation run and
     *                          what the script printed
     * @param sessionPassword   passed to every operation, for those that change passwords
     * @param serverLibraryPath a directory whose classes and jars the script may use
     * @return the value of the script's last statement, such as the object its last call made
     * @throws EcException the failure of an operation; InvalidParameter for parameters that are not
     *                     JSON; DslError for a script that does not compile or fails
     */
    @Nullable
    public Object eval(@NotNull OperationContext<?, ?> context, @NotNull String dsl, @Nullable String parameters,
                       boolean debug, @Nullable String sessionPassword, @Nullable String serverLibraryPath)
            throws InterruptedException {
        Binding binding = new Binding();
        try {
            binding.setVariable("args", parameters == null ? Collections.emptyMap()
                    : m_objectMapper.readValue(parameters, Map.class));
        } catch (JsonProcessingException e) {
            throw EcException.code(ErrorCodes.InvalidParameter).location(context.getArgumentSource(ArgumentName.parameters))
                    .message("The parameters are not a JSON object: %s", e.getOriginalMessage()).build();
        }
        StringWriter output = new StringWriter();
        binding.setVariable("out", new PrintWriter(debug ? output : Writer.nullWriter(), true));
        Map<String, Object> scope = new LinkedHashMap<>();
        if (sessionPassword != null) {
            scope.put(ArgumentName.sessionPassword.name(), sessionPassword);
        }
        CompilerConfiguration configuration = new CompilerConfiguration();
        configuration.setScriptBaseClass(DslScript.class.getName());
        try (GroovyClassLoader loader = new GroovyClassLoader(DslEvaluator.class.getClassLoader(), configuration)) {
            if (serverLibraryPath != null) {
                loader.addClasspath(serverLibraryPath);
                File[] jars = new File(serverLibraryPath).listFiles((directory, name) -> name.endsWith(".jar"));
                for (File jar : jars == null ? new File[0] : jars) {
                    loader.addClasspath(jar.getPath());
                }
            }
            DslScript script = (DslScript) new GroovyShell(loader, binding, configuration).parse(dsl);
            script.setRoot(new Node(null, context, null, scope, debug ? output : null));
            Object result = script.run();
            return debug ? output + (result == null ? "" : String.valueOf(result)) : result;
        } catch (Exception e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof EcException) {
                    throw (EcException) cause;
                }
                if (cause instanceof InterruptedException) {
                    throw (InterruptedException) cause;
                }
            }
            throw EcException.code(ErrorCodes.DslError).location(context.getArgumentSource(ArgumentName.dsl))
                    .message("DSL error: %s", e.getMessage()).cause(e).build();
        }
    }

    /**
     * An object of the script, or the script itself (the root): the values given for it, and the
     * scope that it and the calls in its block run in.
     */
    public final class Node {
        @NotNull private final Node m_root;
        @NotNull private final OperationContext<?, ?> m_context;
        @Nullable private final DslGrammarGenerator.DslMethod m_method;
        @NotNull private final Map<String, Object> m_scope;
        @NotNull private final Map<String, Object> m_values = new LinkedHashMap<>();
        @Nullable private final StringWriter m_output;
        private boolean m_dirty = true;
        @Nullable private Object m_result;
        /**
         * Of the root: the object whose block runs.
         */
        @Nullable private Node m_current;

        Node(@Nullable Node root, @NotNull OperationContext<?, ?> context, @Nullable DslGrammarGenerator.DslMethod method,
             @NotNull Map<String, Object> scope, @Nullable StringWriter output) {
            m_root = root == null ? this : root;
            m_context = context;
            m_method = method;
            m_scope = scope;
            m_output = output;
        }

        /**
         * Calls the DSL method with the arguments, in this object's scope. A call that nothing
         * answers, of a block alone, groups the calls in the block under the object whose block runs,
         * as the generated DSL groups the items of a collection.
         */
        public Object methodMissing(@NotNull String name, @NotNull Object args) throws InterruptedException {
            DslGrammarGenerator.DslMethod method = m_dslGrammarGenerator.getMethods().get(name);
            Object[] arguments = (Object[]) args;
            if (method == null) {
                if (this == m_root && m_current != null && arguments.length == 1 && arguments[0] instanceof Closure) {
                    return m_current.run((Closure<?>) arguments[0]);
                }
                throw new MissingMethodException(name, getClass(), arguments);
            }
            flush();
            Node node = new Node(m_root, m_context, method, childScope(), m_output);
            Closure<?> block = null;
            String[] positional = method.m_mapping.positionalArguments();
            int position = 0;
            for (Object argument : arguments) {
                if (argument instanceof Map) {
                    ((Map<?, ?>) argument).forEach((key, value) -> node.assign(String.valueOf(key), value));
                } else if (argument instanceof Closure) {
                    block = (Closure<?>) argument;
                } else if (position < positional.length) {
                    node.assign(positional[position++], argument);
                } else {
                    throw new IllegalArgumentException(
                            String.format("'%s' takes %d positional arguments", name, positional.length));
                }
            }
            if (block != null) {
                node.run(block);
            }
            return node.flush();
        }

        /**
         * Runs the block in this object's scope.
         */
        private Object run(@NotNull Closure<?> block) {
            Node outer = m_root.m_current;
            m_root.m_current = this;
            try {
                Closure<?> body = block.rehydrate(this, block.getOwner(), block.getThisObject());
                body.setResolveStrategy(Closure.DELEGATE_FIRST);
                return body.call();
            } finally {
                m_root.m_current = outer;
            }
        }

        /**
         * An assignment in the object's block: one of its arguments, else a property of it.
         */
        public void propertyMissing(@NotNull String name, @Nullable Object value) throws InterruptedException {
            if (m_method != null && m_method.m_arguments.containsKey(name)) {
                assign(name, value);
            } else {
                methodMissing("property", new Object[] {name, value});
            }
        }

        public Object propertyMissing(@NotNull String name) {
            if (!m_values.containsKey(name)) {
                throw new MissingPropertyException(name, getClass());
            }
            return m_values.get(name);
        }

        private void assign(@NotNull String name, @Nullable Object value) {
            m_values.put(name, value instanceof GString ? value.toString() : value);
            m_dirty = true;
        }

        /**
         * The values the operation is given: the scope's and the object's own; the name of an
         * object inside one of the same type, like a property in a property sheet, is a path in it.
         */
        @NotNull
        private Map<String, Object> values() {
            Map<String, Object> values = new LinkedHashMap<>(m_scope);
            values.putAll(m_values);
            String locator = m_method == null ? null : m_method.getLocator();
            if (locator != null && m_scope.get(locator) != null && m_values.get(locator) != null) {
                values.put(locator, m_scope.get(locator) + "/" + m_values.get(locator));
            }
            return values;
        }

        @NotNull
        private Map<String, Object> childScope() {
            Map<String, Object> scope = new LinkedHashMap<>(m_scope);
            values().forEach((name, value) -> {
                if (m_method != null && m_method.m_scopeArguments.contains(name)) {
                    scope.put(name, value);
                }
            });
            return scope;
        }

        /**
         * Runs the object's operation when its values changed since it last ran.
         *
         * @return the operation's result
         */
        @Nullable
        Object flush() throws InterruptedException {
            if (m_method == null || !m_dirty) {
                return m_result;
            }
            m_dirty = false;
            Map<String, Object> values = values();
            OperationContext<?, ?> modify = m_method.m_modify == null ? null : chain(m_method.m_modify, values);
            OperationContext<?, ?> call = modify != null && m_method.m_type != null
                    && m_entityLocator.load(modify, m_method.m_type) != null ? modify : chain(m_method.m_create, values);
            if (m_output != null) {
                m_output.append(call.getOperation().getName()).append(' ')
                        .append(SecretDataMasker.maskSecrets(String.valueOf(m_values))).append(StringUtil.EOL);
            }
            m_result = call.performAndThrow().getResult();
            return m_result;
        }

        @NotNull
        private OperationContext<?, ?> chain(@NotNull Operation<?, ?> operation, @NotNull Map<String, Object> values) {
            OperationContext<?, ?> chained = m_context.chain(m_contextFactory, operation);
            HashValueMap arguments = ArgumentsProxy.getValues(chained.getArguments());
            values.forEach(arguments::put);
            return chained;
        }
    }
}
