/*
 * Signs a PEM certificate signing request. The text argument goes to the certificate manager, and
 * the string it returns is wrapped in a `StringValueResult` as the call's outcome. The permission
 * requires modify rights on the resources system object.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.StringValueResult;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.CertificateManager;
import com.ralvibex.security.Permission;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Sign an agent certificate",
    hidden = Hidden.internal
)
@Permission(
    privilege = Privilege.modify,
    type = SystemObject.class,
    systemType = "resources"
)
@RestMapping(
    method = HttpMethod.PUT,
    resource = "server",
    value = "/certificates"
)
public class SignCertificateOperation
extends ApiOperationSupport<SignCertificateArguments, StringValueResult> {

    @Lazywired
    private CertificateManager m_certificateManager;

    public SignCertificateOperation() {
        super(SignCertificateArguments.class);
    }

    @Override
    @Transactional(
        readOnly = true
    )
    public void perform(@NotNull OperationContext<SignCertificateArguments, StringValueResult> context)
    throws InterruptedException {
        super.perform(context);
        final SignCertificateArguments args = context.getArguments();
        // The manager's returned string becomes the result value unchanged.
        context.setOutcome(
            new SuccessWithResult<>(
                new StringValueResult(
                    m_certificateManager.sign(args.getCertificateData())
                )
            )
        );
    }
}
