package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.Credentiable;
import com.ralvibex.domain.CredentialImpl;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Impersonatable;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.RuntimeCredential;
import com.ralvibex.domain.RuntimeCredentialImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.Map;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes the credentials stored in projects.
 */
public class CredentialFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private ProjectFactory m_projectFactory;

    /**
     * @param password the password, encrypted
     */
    @NotNull
    public PersistentCredential createPersistentCredential(@NotNull Project project, @NotNull String name,
                                                           @Nullable String userName, @NotNull String password) {
        CredentialImpl credential = new CredentialImpl(project, name);
        credential.setUserName(userName);
        credential.setPassword(password);
        return m_dao.store(credential);
    }

    /**
     * Deletes the credential, detaches it from the objects it is attached to and takes it from
     * those that run as it.
     */
    public void delete(@NotNull PersistentCredential credential) {
        for (Object step : m_dao.createQuery("select s from " + Credentiable.class.getName()
                + " s join s.attachedCredentials c where c = :credential").setParameter("credential", credential).list()) {
            ((Credentiable) step).detachCredential(credential);
        }
        for (Object object : m_dao.createQuery("select i from " + Impersonatable.class.getName()
                + " i where i.impersonationCredential = :credential").setParameter("credential", credential).list()) {
            ((Impersonatable) object).setImpersonationCredential(null);
        }
        m_dao.delete(credential);
    }

    public void rename(@NotNull Context<?> context, @NotNull PersistentCredential credential, @NotNull String newName) {
        m_entityLocator.checkNewName(context, credential, newName);
        ((CredentialImpl) credential).setName(newName);
    }

    /**
     * The credential a path names: "/projects/P/credentials/C", "P/C", or "C" in the given
     * project. Looking it up writes no pending change, such as an object not stored yet that is
     * to run as the credential.
     */
    @Nullable
    public PersistentCredential findCredentialByPath(@NotNull String path, @Nullable String projectName) {
        String[] parts = path.replaceFirst("^/projects/", "").replace("/credentials/", "/").split("/");
        if (parts.length > 2 || parts.length == 1 && projectName == null) {
            return null;
        }
        return m_dao.withoutFlushing(() -> {
            Project project = m_projectFactory.findByName(parts.length == 2 ? parts[0] : projectName);
            return project == null ? null : (PersistentCredential) m_dao.criteria(CredentialImpl.class)
                    .add(Restrictions.eq("project", project)).add(Restrictions.eq("name", parts[parts.length - 1]))
                    .uniqueResult();
        });
    }

    /**
     * A credential of a job's run, by the job.
     *
     * @param password the password, encrypted
     */
    @NotNull
    public RuntimeCredential createRuntimeCredential(@NotNull EntityReference job, @NotNull String name,
                                                     @Nullable String userName, @NotNull String password) {
        RuntimeCredentialImpl credential = new RuntimeCredentialImpl(name, userName, password);
        credential.setJob(job);
        return m_dao.store(credential);
    }

    /**
     * The attached credential a path names: a runtime credential by its name, a stored one by its
     * path ("/projects/P/credentials/C", "P/C", or "C" in the given project).
     */
    @Nullable
    public EntityReference resolveCredentialReference(@NotNull Map<String, EntityReference> attached,
                                                      @NotNull String path, @NotNull Project project) {
        EntityReference reference = attached.get(path);
        if (reference == null && !path.startsWith("/")) {
            int slash = path.indexOf('/');
            reference = attached.get(slash < 0 ? "/projects/" + project.getName() + "/credentials/" + path
                    : "/projects/" + path.substring(0, slash) + "/credentials/" + path.substring(slash + 1));
        }
        return reference;
    }

    @NotNull
    public EcException makeNoSuchCredentialException(@NotNull Context<?> context, @Nullable String projectName,
                                                     @NotNull String credentialName) {
        return EcException.code(ErrorCodes.NoSuchCredential).location(context.getArgumentSource(ArgumentName.credentialName))
                .message(projectName == null ? "Credential '%s' does not exist" : "Credential '%s' does not exist in project '%s'",
                        credentialName, projectName)
                .build();
    }
}
