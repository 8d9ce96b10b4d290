/*
 * Infoset listener that replaces each expandable string property with an expanded copy as objects
 * are visited. It uses the given expander, context and optional context object. Non-expandable
 * properties are returned unchanged, and other objects go to the default listener. Expansion
 * failures become EcExceptions located at the value argument's source, with their own messages for
 * a missing search context and for expansion cycles.
 */
package com.ralvibex.commander.api;

import com.ralvibex.context.Context;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.DefaultInfosetListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.ToString;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyExpandingListener
        extends DefaultInfosetListener {

    private final StringExpander m_expander;
    private final Context<?> m_context;
    /**
     * May be null; the expander is then given no context object to resolve relative references
     * against.
     */
    private final Entity m_contextObject;

    public PropertyExpandingListener(@NotNull Context<?> context, @NotNull StringExpander expander,
                                     @Nullable Entity contextObject) {
        m_expander  = expander;
        m_context   = context;
        m_contextObject = contextObject;
    }

    @Override
    @Nullable
    public <T> T acceptObject(@NotNull InfosetContext infosetContext, @NotNull T object,
                              @NotNull @NonNls String name)
            throws InterruptedException {

        if (object instanceof StringProperty) {
            try {
                StringProperty p = (StringProperty)object;
                // Non-expandable properties are returned as the same instance, without calling the
                // default listener.
                if (!p.isExpandable()) {
                    return object;
                }
                // Expanding a copy leaves the original property's stored value untouched.
                p = p.clone();
                p.setValue(m_expander.expand(m_context, m_contextObject, p.getValue()));
                return (T)p;
            }
            catch (PropertyException e) {
                ErrorCode code = e.getErrorCode();

                // A missing search context is reported under the property-sheet specification
                // code, not its own code.
                if (code == ErrorCodes.InvalidPropertyContext) {
                    throw EcException.code(ErrorCodes.InvalidPropertySheetSpecification)
                            .location(m_context.getArgumentSource(ArgumentName.value))
                            .cause(e)
                            .message("No search context was provided when using a "
                                    + "relative property path or a '/my' reference")
                            .build();
                }
                else if (code == ErrorCodes.PropertyExpansionCycle) {
                    throw EcException.code(ErrorCodes.PropertyExpansionCycle)
                            .location(m_context.getArgumentSource(ArgumentName.value))
                            .cause(e)
                            .message("A property expansion cycle has been detected")
                            .build();
                }
                else {
                    // Any other code is kept, and the expander's message is added to the path
                    // error text.
                    throw EcException.code(code)
                            .location(m_context.getArgumentSource(ArgumentName.value))
                            .cause(e)
                            .message("Invalid property path: %s", e.getMessage())
                            .build();
                }
            }
            catch (CloneNotSupportedException e) {
                // Cloning failure is rethrown unchecked through the common wrapper.
                throw ExceptionUtil.wrap(e);
            }
        }

        // Objects that are not string properties get the default listener behavior.
        return super.acceptObject(infosetContext, object, name);
    }

    /** {@inheritDoc} **/
    @NotNull
    @Override
    public ToString onToString(@NotNull ToString toString) {
        // Adds the context object to the text built by the base class.
        return super.onToString(toString).add("contextObject", m_contextObject);
    }
}
