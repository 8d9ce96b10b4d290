/*
 * Returns the server's trust material as one CertificatesResult. It holds the CA certificates from
 * the keystore manager and the revocation list from the certificate manager, read inside a
 * read-only transaction. The operation is marked NoLicenseRequired and hidden as internal in the
 * API docs. It takes the plain Arguments type, so the request needs no arguments of its own.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.domain.CertificatesResult;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.CertificateManager;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.KeystoreManager;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Return the certificates in the trust chain for this server",
    mode        = CrudMode.READ,
    hidden      = Hidden.internal)

@NoLicenseRequired
@RestMapping(value = "/certificates", resource = "server")
public class GetCertificatesOperation extends ApiOperationSupport<Arguments, CertificatesResult>
{
    @Lazywired private CertificateManager               m_certificateManager;
    @Lazywired private KeystoreManager                  m_keystoreManager;

    public GetCertificatesOperation()
    {
        super(Arguments.class);

        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull final OperationContext<Arguments, CertificatesResult> context)
        throws InterruptedException
    {
        super.perform(context);

        // The CA certificates come first and the revocation list second in the CertificatesResult
        // constructor. Swapping them would mislabel the result.
        context.setOutcome(
            new SuccessWithResult(
                    new CertificatesResult(
                        m_keystoreManager.getCACertificates(),
                        m_certificateManager.getRevocationList())));
    }
}
