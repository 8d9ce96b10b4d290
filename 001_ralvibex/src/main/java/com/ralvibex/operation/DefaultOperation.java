/*
 * Gives every Operation method a default, so a subclass overrides only the lifecycle steps it
 * needs. The name starts as the simple class name and is replaced by the trimmed bean name when
 * Spring calls setBeanName. The arguments class is the constructor's argument or, failing that, is
 * resolved from the generic type the subclass binds. The label and toString both return the name.
 */
package com.ralvibex.operation;

import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.OperationPriority;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.core.ResolvableType;

/**
 * An operation whose lifecycle steps do nothing until a subclass gives them work. Its name is the
 * bean name it is registered under, less the "Operation" suffix.
 */
public class DefaultOperation<A extends Arguments, R> implements Operation<A, R>, BeanNameAware {
    /**
     * Null means getArgumentsClass resolves the type from the subclass's generics on each call.
     */
    @Nullable private final Class<A> m_argumentsClass;
    @NotNull private CrudMode m_mode = CrudMode.NONE;
    /**
     * This holds only until Spring calls setBeanName, for beans built outside a container as well.
     */
    @NotNull private String m_name = getClass().getSimpleName();

    public DefaultOperation() {
        this(null);
    }

    public DefaultOperation(@Nullable Class<A> argumentsClass) {
        m_argumentsClass = argumentsClass;
    }

    @Override
    public void setBeanName(@NotNull String beanName) {
        // Only a trailing suffix is removed: "getProjectApiOperation" and "getProjectOperation"
        // both become "getProject", while "OperationLog" stays unchanged.
        m_name = beanName.replaceFirst("(Api)?Operation$", "");
    }

    @NotNull
    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setMode(@NotNull CrudMode mode) {
        m_mode = mode;
    }

    @NotNull
    @Override
    public CrudMode getMode() {
        return m_mode;
    }

    /**
     * The class given to the constructor, else the arguments type the subclass declares.
     */
    @NotNull
    @Override
    @SuppressWarnings("unchecked")
    public Class<A> getArgumentsClass() {
        if (m_argumentsClass != null) {
            return m_argumentsClass;
        }
        // For a subclass declared as extending DefaultOperation<FooArgs, Void>, Operation's first
        // type parameter resolves to FooArgs. If it stays a raw type or an unbound variable,
        // resolve() returns null and the Arguments interface is used instead.
        Class<?> declared = ResolvableType.forClass(getClass()).as(Operation.class).getGeneric(0).resolve();
        return (Class<A>) (declared != null ? declared : Arguments.class);
    }

    @NotNull
    @Override
    public String getLabel(@NotNull OperationContext<A, R> context) {
        // The label ignores the context, so every run of the operation is labelled by its name
        // unless a subclass overrides this.
        return getName();
    }

    @NotNull
    @Override
    public Integer getPriority() {
        // Every operation runs at normal priority unless a subclass overrides this method.
        return OperationPriority.normal.getNumericValue();
    }

    @Override
    public void validateArguments(@NotNull OperationContext<A, R> context) throws InterruptedException {
    }

    @Override
    public void perform(@NotNull OperationContext<A, R> context) throws InterruptedException {
    }

    @Override
    public void post(@NotNull OperationContext<A, R> context) throws InterruptedException {
    }

    @Override
    public void rollback(@NotNull OperationContext<A, R> context, boolean retry) throws InterruptedException {
    }

    @Override
    public void failed(@NotNull OperationContext<A, R> context) throws InterruptedException {
    }

    @Override
    public void last(@NotNull OperationContext<A, R> context) throws InterruptedException {
    }

    @Override
    public String toString() {
        return m_name;
    }
}
