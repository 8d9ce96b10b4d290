/*
 * Returns one email configuration, resolved by name from the request, in a read-only operation
 * guarded by read privilege on EmailConfig.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.EmailConfig;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve an email configuration by name.",
        mode = CrudMode.READ)
@Permission(privilege = Privilege.read,
        type = EmailConfig.class)
@RestMapping("/emailConfigurations/{configName}")
public class GetEmailConfigOperation extends AbstractEmailConfigOperation<RequiredEmailConfigArguments, EmailConfig> {

    /**
     * Besides the arguments class, the parent receives Type.emailConfig, the entity type this
     * operation serves.
     */
    public GetEmailConfigOperation() {
        super(RequiredEmailConfigArguments.class, Type.emailConfig);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<RequiredEmailConfigArguments, EmailConfig> context) throws InterruptedException {
        super.perform(context);
        // No view class is given here, unlike the list operation, which uses the Details view.
        context.setOutcome(new SuccessWithResult(m_entityLocator.loadRequired(context)));
    }
}
