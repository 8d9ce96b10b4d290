/*
 * Hands a credential out only to the session of the job step it is attached to. After checking
 * that the step exists and that the caller's session is the step's own, it resolves the requested
 * name against the step's attached credentials in up to three scopes. It then checks that password
 * recovery is allowed and wraps the credential in a dynamic proxy. The proxy forwards every call
 * to the credential except getDecryptedPassword, which decrypts the stored password each time it
 * is called.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Credential;
import com.ralvibex.domain.CredentialEntity;
import com.ralvibex.domain.DecryptedPersistentCredential;
import com.ralvibex.domain.DecryptedRuntimeCredential;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.FlowRuntimeState;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.Paths;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.TargetClassAware;
import com.ralvibex.util.ToString;
import com.ralvibex.util.ToStringSupport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds a credential attached to a running job step and returns it including the decrypted password.
 */
@Api(
    description = "Find a credential by name from within a running step, including the password.",
    auxArgs = "value",
    locator = 1,
    minRequiredArgs = 1,
    wrap = true,
    mode = CrudMode.READ
)
@RestMapping(value = "/jobSteps/{jobStepId}/credentials/{credentialName}", resource = "credential")
public class GetFullCredentialOperation extends ApiOperationSupport<GetFullCredentialArguments, Credential> {

    public GetFullCredentialOperation() {
        super(GetFullCredentialArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetFullCredentialArguments, Credential> context) throws
                                                                                                   InterruptedException {
        super.perform(context);

        final GetFullCredentialArguments args = context.getArguments();
        final UUID jobStepId = args.getJobStepId();
        final String credentialPath = args.getCredentialName();

        JobStep step = m_jobStepFactory.findById(jobStepId);
        if (step == null) {
            throw EcException.code(ErrorCodes.NoSuchJobStep).location(args.getPath(ArgumentName.jobStepId))
                             .message("Job step %s does not exist", jobStepId)
                             .build();
        }
        Session session = m_sessionManager.findEntitySession(step);
        // A step with no session counts as a mismatch, so the credential can be read only from the
        // step's own session; the error points at the credential name argument.
        if (session == null || !session.equals(context.getSession())) {
            throw EcException.code(ErrorCodes.AccessDenied).location(args.getPath(ArgumentName.credentialName))
                             .message("The credential '%s' is not recoverable outside of a step to which it has been attached", credentialPath)
                             .build();
        }

        // Every lookup searches this one map; only the name and the project used to resolve it
        // change between attempts.
        Map<String, EntityReference> attachedCredentials = step.getAttachedCredentials();
        Project invokingProject = step.getInvokingProject();
        assert invokingProject != null;
        EntityReference credentialReference = m_credentialFactory.resolveCredentialReference(attachedCredentials,
                                                                                            credentialPath,
                                                                                            invokingProject);
        // Second attempt: when the invoking project gave no match and the job carries a flow
        // runtime state with a task, the same name is tried against the task's owning project.
        final FlowRuntimeState flowRuntimeState = step.getJob().getFlowRuntimeState();
        if (credentialReference == null && flowRuntimeState != null && flowRuntimeState.getTask() != null) {
            final Project taskProject = flowRuntimeState.getTask().getOwningProject();
            if (taskProject != null) {
                credentialReference = m_credentialFactory.resolveCredentialReference(attachedCredentials,
                                                                                     credentialPath,
                                                                                     taskProject);
            }
        }
        // Third attempt, only for a bare name with no '/' and no projects prefix. For example, an
        // owner of 'user: Demo ' and the name 'db' are rebuilt as the projects path followed by
        // '/Demo/credentials/db', still resolved against the invoking project. An owner with no
        // ':' skips this attempt.
        if (credentialReference == null && !credentialPath.startsWith(Paths.projects().toString()) && !credentialPath.contains("/")) {
            /*
             * The credential path is not fully-qualified: rebuild it under the project taken from the step's
             * 'owner' property (the text after the first ':').
             */
            String ownerProject = step.getOwner();
            if (ownerProject != null && ownerProject.contains(":")) {
                String newcredentialPath = Paths.projects() + "/" +
                    StringUtil.trim(ownerProject.substring(ownerProject.indexOf(':') + 1, ownerProject.length())) +
                    "/credentials/" + credentialPath;
                credentialReference = m_credentialFactory.resolveCredentialReference(attachedCredentials,
                                                                                     newcredentialPath,
                                                                                     invokingProject);
            }
        }
        if (credentialReference == null) {
            throw EcException.code(ErrorCodes.InvalidCredentialName).location(args.getPath(ArgumentName.credentialName))
                             .message("'%s' is not a valid attached credential name", credentialPath)
                             .build();
        }

        // The reference was resolved from the attached-credentials map, so the entity is expected
        // to exist; the assert checks that only when assertions are enabled.
        CredentialEntity credential = m_dao.findEntityByReference(credentialReference);
        assert credential != null;

        // The credential's own recovery flag decides, with the credentialPasswordRecoveryAllowed
        // setting passed in as the fallback for unboxing it.
        if (!ConvertUtil.unbox(credential.isPasswordRecoveryAllowed(),
                               m_settings.getBoolean(EcSettings.credentialPasswordRecoveryAllowed))
        ) {
            throw EcException.code(ErrorCodes.AccessDenied).location(args.getPath(ArgumentName.credentialName))
                             .message("Recovery of credential '%s' is not allowed", credentialPath)
                             .build();
        }

        // The result is the proxy, not the entity, so the password is decrypted only when
        // getDecryptedPassword is called on it.
        context.setOutcome(new SuccessWithResult(createPasswordProxy(credential, m_passwordCrypter)));
    }

    @NotNull
    static Credential createPasswordProxy(@NotNull Credential credential, @NotNull PasswordCrypter passwordCrypter) {
        Class<? extends CredentialEntity> intf = (credential instanceof PersistentCredential) ?
                                                 DecryptedPersistentCredential.class : DecryptedRuntimeCredential.class;

        return (Credential)Proxy.newProxyInstance(credential.getClass().getClassLoader(),
                                                  new Class<?>[] { intf },
                                                  new CredentialPasswordHandler(credential, passwordCrypter));
    }

    /**
     * Invocation handler behind the proxy; its target class must name the same interface that
     * createPasswordProxy picks.
     */
    private static class CredentialPasswordHandler extends ToStringSupport implements InvocationHandler, TargetClassAware {
        private CredentialPasswordHandler(@NotNull Credential credential, @NotNull PasswordCrypter passwordCrypter) {
            m_credential = credential;
            m_passwordCrypter = passwordCrypter;
        }

        @Override
        @Nullable
        public Object invoke(Object proxy, @NotNull Method method, Object[] args) throws Throwable {
            String methodName = method.getName();

            if ("getDecryptedPassword".equals(methodName)) {
                return m_passwordCrypter.decrypt(m_credential.getUserName(), m_credential.getPassword());
            }

            try {
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method.invoke(m_credential, args);
            } catch (IllegalAccessException e) {
                throw ExceptionUtil.wrap(e);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        @Override
        @NotNull
        public ToString onToString(@NotNull ToString toString) {
            return super.onToString(toString).add("credential", m_credential);
        }

        @NotNull
        public Class<?> getTargetClass() {
            return (m_credential instanceof PersistentCredential) ? DecryptedPersistentCredential.class
                                                                  : DecryptedRuntimeCredential.class;
        }

        @NotNull
        private final Credential m_credential;
        @NotNull
        private final PasswordCrypter m_passwordCrypter;
    }

    @Lazywired
    private CredentialFactory m_credentialFactory;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private JobStepFactory m_jobStepFactory;
    @Lazywired
    private PasswordCrypter m_passwordCrypter;
    @Lazywired
    private SessionManager m_sessionManager;
    @Lazywired
    private Settings m_settings;
}
