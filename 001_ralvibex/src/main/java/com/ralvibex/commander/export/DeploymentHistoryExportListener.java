/*
 * Export listener that swaps each EnvironmentImpl passed to acceptObject for a JDK dynamic proxy
 * implementing Environment and WithDeploymentHistory; every other object is returned unchanged.
 * The proxy's Handler forwards each call to the wrapped environment, so the exported object offers
 * getDeploymentHistoryItems, marked as infoset "deploymentHistoryItems", besides the Environment
 * methods.
 */
package com.ralvibex.commander.export;

import com.ralvibex.domain.DeploymentHistoryItem;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentImpl;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.util.TargetClassAware;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Exports an environment with the history of the deployments into it.
 */
public class DeploymentHistoryExportListener extends DefaultInfosetListener {
    /**
     * What an exported environment shows besides itself.
     */
    public interface WithDeploymentHistory {
        @Infoset(name = "deploymentHistoryItems")
        @NotNull
        List<DeploymentHistoryItem> getDeploymentHistoryItems();
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T acceptObject(@NotNull InfosetContext context, @NotNull T object, @NotNull String name) {
        if (!(object instanceof EnvironmentImpl)) {
            return object;
        }
        EnvironmentImpl environment = (EnvironmentImpl) object;
        // The proxy is defined in Environment's class loader, which must be able to see both
        // interfaces. The caller gets it as T, although it is not an EnvironmentImpl.
        return (T) Proxy.newProxyInstance(Environment.class.getClassLoader(),
                new Class<?>[] {Environment.class, WithDeploymentHistory.class}, new Handler(environment));
    }

    private static final class Handler implements InvocationHandler, TargetClassAware {
        @NotNull private final EnvironmentImpl m_environment;

        Handler(@NotNull EnvironmentImpl environment) {
            m_environment = environment;
        }

        @Nullable
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // A method declared on WithDeploymentHistory is looked up by name on
                // EnvironmentImpl as a public method with no parameters, and that method is run on
                // the environment. Environment and Object methods are invoked on the environment
                // as they are.
                return (method.getDeclaringClass() == WithDeploymentHistory.class ? EnvironmentImpl.class
                        .getMethod(method.getName()) : method).invoke(m_environment, args);
            } catch (InvocationTargetException e) {
                // The exception thrown by the environment's own method is rethrown as it is,
                // instead of being wrapped in InvocationTargetException.
                throw e.getTargetException();
            }
        }

        @NotNull
        @Override
        public Class<?> getTargetClass() {
            // Reports EnvironmentImpl, not the generated proxy class, as the class behind the
            // proxy.
            return EnvironmentImpl.class;
        }
    }
}
