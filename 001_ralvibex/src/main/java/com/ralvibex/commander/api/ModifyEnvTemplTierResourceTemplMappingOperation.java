/*
 * Changes how many of one resource template an environment template tier uses. Through the
 * superclass the operation receives its arguments, and validateArguments rejects a count string
 * that does not parse to a positive int. perform then loads the tier and the resource template
 * from the same project and passes both, with the parsed count, to the environment template tier
 * factory. getLabel returns the superclass label but refuses a null one.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

@Api(
    description = "Modify resource count in environment template tier.",
    mode = CrudMode.UPDATE
)
@Permission(privilege = Privilege.modify, type = EnvTemplTierResourceTemplMapping.class, modes = {CrudMode.UPDATE})
@RestMapping(value = "/projects/{projectName}/environmentTemplates/" +
        "{environmentTemplateName}/environmentTemplateTier", method = HttpMethod.POST)
public class ModifyEnvTemplTierResourceTemplMappingOperation
        extends AbstractEnvironmentTemplateTierOperation<ModifyEnvTemplTierResourceTemplMappingArguments, Void> {

    // Registers the argument interface with the superclass and marks the operation as an update.
    public ModifyEnvTemplTierResourceTemplMappingOperation() {
        super(ModifyEnvTemplTierResourceTemplMappingArguments.class);
        setMode(CrudMode.UPDATE);
    }

    @Override
    public void perform(@NotNull OperationContext<ModifyEnvTemplTierResourceTemplMappingArguments, Void> context)
            throws InterruptedException {
        // The superclass step runs before any argument is read here.
        super.perform(context);

        //
        // Load the arguments
        //
        ModifyEnvTemplTierResourceTemplMappingArguments args = context.getArguments();
        // The tier is found through a chain of specifiers: the project name scopes the environment
        // template, which in turn scopes the tier name.
        EnvironmentTemplateTier environmentTemplateTier =
                m_entityLocator.load(context,
                        Type.environmentTemplateTier.specifier(Type.environmentTemplate.specifier(
                                Type.project.specifier(args.getProjectName()), args.getEnvironmentTemplateName()),
                                args.getEnvironmentTemplateTierName()));
        ResourceTemplate resourceTemplate = m_entityLocator.load(context,
                Type.resourceTemplate.specifier(Type.project.specifier(args.getProjectName()),
                        args.getResourceTemplateName()));

        // The count string is parsed again here, so input that does not parse throws
        // NumberFormatException straight from this line.
        Integer resourceCount = Integer.parseInt(args.getResourceCount());

        /*
        Exception NullPointerException might occur if environmentTemplateTier is null below, so we use assert
         */
        assert environmentTemplateTier != null;

        /*
        Exception NullPointerException might occur if resourceTemplate is null below, so we use assert
         */
        assert resourceTemplate != null;

        // The factory gets the loaded entities and the parsed count; nothing is returned, so the
        // outcome below carries no result.
        m_environmentTemplateTierFactory.modifyResourceCount(environmentTemplateTier, resourceTemplate, resourceCount);

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void validateArguments(@NotNull OperationContext<ModifyEnvTemplTierResourceTemplMappingArguments, Void> context) throws InterruptedException {
        // The superclass checks run before the count check.
        super.validateArguments(context);

        //
        // Check resource count.
        //
        try {
            // For example, "5" passes; "0" or "-3" fails the lower bound; "abc" and "2147483648",
            // which is too large for an int, raise NumberFormatException and end in the same
            // InvalidResourceCount error below.
            Integer resourceCount =
                    Integer.parseInt(context.getArguments().getResourceCount());
            if (resourceCount < 1 || resourceCount > Integer.MAX_VALUE) {
                throw EcException.code(ErrorCodes.InvalidResourceCount)
                        .message("Resource count must be between 1 and %s.", Integer.MAX_VALUE).build();
            }
        } catch (NumberFormatException nfe) {
            // Unparsable input gets the same error code and message as an out-of-range value, so
            // callers see one kind of failure.
            throw EcException.code(ErrorCodes.InvalidResourceCount)
                    .message("Resource count must be between 1 and %s.", Integer.MAX_VALUE).build();
        }
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        String label = super.getLabel(context);
        // A null label from the superclass becomes an IllegalStateException that names this class
        // and method.
        if (label == null) {
            String msg = "@NotNull method %s.%s must not return null";
            throw new IllegalStateException(String.format(msg, "com/ralvibex/commander/api/ModifyEnvTemplTierResourceTemplMappingOperation", "getLabel"));
        } else {
            return label;
        }
    }
}
