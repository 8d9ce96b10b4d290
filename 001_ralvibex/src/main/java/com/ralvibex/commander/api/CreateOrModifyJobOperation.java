/*
 * Handles an API call that either creates an externally managed job or changes the status of an
 * existing one, with the path chosen by the CRUD mode. validateArguments checks the inputs for
 * each mode, and getPrivilegeRequest builds the privileges the caller must hold. perform sends
 * CREATE to doCreate and every other mode to doModify, then records the job id and a result
 * carrying the job UUID. Creation runs through createJob: it resolves the optional procedure and
 * the owning project, builds the job, marks its root step external, grants ACLs, swaps the context
 * session for a job session, expands the name, checks the license and stores the job.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.acl.Privileges;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.license.CommanderLicenseManager;
import com.ralvibex.context.Context;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.CreateJobResult;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobStatus;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.Severity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.MDC;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Apis({
  @Api(description = "Create an externally managed job.", mode = CrudMode.CREATE, wrap = true),
  @Api(description = "Modify the status of an externally managed job.", mode = CrudMode.UPDATE, wrap = true)
})
@RestMappings({
  @RestMapping(value = "/jobs", method = HttpMethod.POST, parameters = "request=createJob"),
  @RestMapping(value = "/jobs/{jobId}", method = HttpMethod.PUT)
})
@DslMapping(method = "job")
public class CreateOrModifyJobOperation
    extends EntityCrudSupport
    implements PrivilegeRequestProvider {

  private static final Log log = LogFactory.getLog(CreateOrModifyJobOperation.class);

  @Lazywired
  private AclManager m_aclManager;

  @Lazywired
  private AuthenticationFactory m_authenticationFactory;

  @Lazywired
  private CommanderLicenseManager m_commanderLicenseManager;

  // Used in two places: it enables fetch profiles during create validation, and it runs the
  // project principal authentication lookup without flushing while the job session is built.
  @Lazywired
  private Dao m_dao;

  @Lazywired
  private JobFactory m_jobFactory;

  // Sets the root step status in both paths: after creation when a status is given, and on modify
  // only for external jobs.
  @Lazywired
  private JobStepFactory m_jobStepFactory;

  @Lazywired
  private ProjectFactory m_projectFactory;

  @Lazywired
  private SessionManager m_sessionManager;

  // The argument class given here is the type that perform and validateArguments cast the context
  // arguments to.
  public CreateOrModifyJobOperation() { super(CreateOrModifyJobArguments.class); }

  @Override
  public void perform(@NotNull OperationContext context) throws InterruptedException {
    super.perform(context);
    CreateOrModifyJobArguments args = (CreateOrModifyJobArguments) context.getArguments();
    JobStatus status = args.getStatus();
    Job job;
    // Any mode other than CREATE is treated as a modification of an existing job.
    if (getMode() == CrudMode.CREATE) {
      job = doCreate(context, status);
    } else {
      job = doModify(context, status);
    }
    // Both paths end here, so the context property holds the job id while the outcome carries the
    // job UUID rather than the id.
    context.setProperty(ArgumentName.jobId, job.getId());
    context.setOutcome(new SuccessWithResult(new CreateJobResult(job.getUUID())));
  }

  @Override
  public void validateArguments(@NotNull OperationContext context) throws InterruptedException {
    CrudMode mode = getMode();
    super.validateArguments(context);
    CreateOrModifyJobArguments args = (CreateOrModifyJobArguments) context.getArguments();
    JobStatus status = args.getStatus();
    if (mode == CrudMode.CREATE) {
      // Turns on the named fetch profiles only in CREATE mode, before any procedure or project is
      // loaded for the new job.
      m_dao.enableFetchProfiles(
        new String[] {"procedure_acl", "project_acl"});
      String projectName = args.getProjectName();
      String destinationProject = args.getDestinationProject();
      // Rejects the call only when both names are empty or null; if both are given,
      // determineOwningProject uses destinationProject as the owner.
      if (StringUtil.isEmpty(projectName) && StringUtil.isEmpty(destinationProject)) {
        throw EcException.code(ErrorCodes.MissingArgument)
                .message("One of '%s' and 'destinationProject' must be specified", ArgumentName.projectName)
                .build();
      }
      // Only 'completed' is refused at creation; a null status passes, and the factory's default
      // status is then left on the root step.
      if (status == JobStatus.completed) {
        throw EcException.code(ErrorCodes.InvalidJobStatus)
                .message("Cannot create a job with status 'completed'")
                .build();
      }
    } else {
      // In update mode the locator must resolve a job reference; 'completed' is refused here as
      // well, so completion has to go through a separate call.
      m_entityLocator.validateArguments(context, Collections.singleton(Type.job));
      if (status == JobStatus.completed) {
        throw EcException.code(ErrorCodes.InvalidJobStatus)
                .message("Cannot modify a job with status 'completed'; use 'completeJob' instead")
                .build();
      }
    }
  }

  // The procedure is loaded only when both procedureName and projectName are non-null, and
  // loadRequired fails if it is missing. Example: projectName=A, procedureName=P,
  // destinationProject=B runs A's procedure P in a job owned by B, and ACLs are granted to both A
  // and B.
  @NotNull
  Job createJob(@NotNull OperationContext<CreateOrModifyJobArguments, ?> context) throws InterruptedException {
    CreateOrModifyJobArguments args = context.getArguments();
    String destinationProject = args.getDestinationProject();
    String projectName = args.getProjectName();
    String procedureName = args.getProcedureName();
    Procedure procedure = null;
    if (procedureName != null && projectName != null) {
      procedure = m_entityLocator.loadRequired(context, Type.procedure.specifier(Type.project.specifier(projectName), procedureName));
    }
    Project owningProject = determineOwningProject(context, destinationProject, projectName);
    JobFactoryState jobFactoryState = m_jobFactory.createFactoryState();
    m_jobFactory.createFromProject(jobFactoryState, owningProject, procedure, null, null);
    Job job = jobFactoryState.getJob();
    // Tags the logging context with the job id as soon as the job exists, so later log lines in
    // this call carry it.
    MDC.put("job", job.getId().toString());
    job.getRootStep().setExternal(true);
    // Must run before the log entry below, because mergeUserAcl sets the launchedByUser value that
    // the entry reads.
    handleAcls(context, job, owningProject.getName(), projectName);
    // From here on the context runs under the job session; the returned user name was read before
    // the swap.
    String userName = createJobSession(context, job);
    expandJobName(context, job);
    // The license is checked only after the job has been built in memory and before the factory
    // state is stored.
    m_commanderLicenseManager.validateLicense(context, "Jobs cannot be launched when the license is expired or invalid");
    // Attributes the entry to launchedByUser when it is set and otherwise falls back to the user
    // name captured before the session swap.
    m_jobFactory.addLogEntry(job, "Created job '" + job.getName() + '\'', Severity.INFO, job.getLaunchedByUser() == null ? userName : job.getLaunchedByUser());
    m_jobFactory.store(jobFactoryState);
    return job;
  }

  // Builds two authentications: one for the calling user with the groups of the session's primary
  // authentication, and one for the principal of the job's project. It then installs a session
  // tied to the job on the context and returns the user name read before the replacement.
  @NotNull
  String createJobSession(@NotNull Context<?> context, @NotNull Job job) throws InterruptedException {
    List<Authentication> authentications = new ArrayList<>();
    String userName = context.getUserName();
    SortedSet<String> groups = context.getSession().getPrimaryAuthentication().getGroups();
    authentications.add(m_authenticationFactory.createWithGroupNames(userName, groups, true));
    authentications.add(
      m_dao.withoutFlushing(() -> m_projectFactory.createProjectPrincipalAuthentication(job.getProject())));
    Session jobSession = m_sessionManager.createEntitySession(authentications, job);
    context.setSession(jobSession);
    return userName;
  }

  // A non-empty destinationProject takes priority over projectName. The error location points at
  // whichever argument selected the project, so a project marked for deletion is reported against
  // the argument the caller actually used.
  @NotNull
  Project determineOwningProject(
    @NotNull Context<?> context, @Nullable @NonNls String destinationProject,
    @Nullable @NonNls String projectName
  ) throws InterruptedException {
    Project owningProject;
    ArgumentName source;
    if (StringUtil.isEmpty(destinationProject)) {
      owningProject = m_entityLocator.loadRequired(context, Type.project.specifier(projectName));
      source = ArgumentName.projectName;
    } else {
      owningProject = m_entityLocator.loadRequired(context, Type.project.specifier(destinationProject));
      source = ArgumentName.destinationProject;
    }
    if (owningProject.isMarkedForDelete()) {
      throw EcException.code(ErrorCodes.InvalidArgument)
              .location(context.getArgumentSource(source))
              .message("Cannot run a job in '%s' because the project is being deleted", owningProject.getName())
              .build();
    }
    return owningProject;
  }

  // The optional status is applied to the root step after the job is fully created and stored by
  // createJob.
  Job doCreate(@NotNull OperationContext<CreateOrModifyJobArguments, ?> context, @Nullable JobStatus status)
    throws InterruptedException {
    Job job = createJob(context);
    MDC.put("job", job.getId().toString());
    if (status != null) {
      m_jobStepFactory.setStatus(job.getRootStep(), status);
    }
    return job;
  }

  // Loads the job the locator resolved in validateArguments and refuses it if it has already
  // completed. A status is applied only to external jobs; for a non-external job the status is
  // ignored and the job is still returned.
  @NotNull
  Job doModify(@NotNull Context<?> context, @Nullable JobStatus status) throws InterruptedException {
    Job job = m_entityLocator.loadRequired(context, Type.job);
    MDC.put("job", job.getId().toString());
    if (job.inCompletedState()) {
      throw EcException.code(ErrorCodes.InvalidJobStatus)
              .message("The job has already completed")
              .build();
    }

    if (job.isExternal() && status != null) {
      JobStep rootStep = job.getRootStep();
      if (log.isDebugEnabled()) {
        log.debug("%s --> %s", rootStep, status);
      }
      m_jobStepFactory.setStatus(rootStep, status);
    }
    return job;
  }

  void expandJobName(@NotNull OperationContext<CreateOrModifyJobArguments, ?> context, @NotNull Job job)
    throws InterruptedException {
    // The name template comes from the arguments and is passed to the factory together with the
    // context.
    m_jobFactory.expandJobName(context, job, context.getArguments().getJobNameTemplate());
  }

  /**
   * Grants full privileges on the job to the owning project's principal, to the principal of
   * {@code projectName} when it differs from the owning project, and to the launching user.
   *
   * @param context           the context
   * @param job               the job
   * @param owningProjectName the owning project name
   * @param projectName       the project name
   */
  void handleAcls(@NotNull Context<?> context, @NotNull Job job, @NotNull @NonNls String owningProjectName, @Nullable @NonNls String projectName) throws InterruptedException {
    m_aclManager.addPrivileges(
      job, m_projectFactory.getProjectPrincipalReference(owningProjectName), Privileges.ALL, Privileges.NONE);
    // Skips the second grant when projectName is empty or equals the owner. Example: projectName=A
    // with no destinationProject makes A the owner, so A is granted once.
    if (!StringUtil.isEmpty(projectName) && !StringUtil.nullSafeEquals(projectName, owningProjectName)) {
      // The isEmpty check above already rules out null here; the assert only records that.
      assert projectName != null;
      m_aclManager.addPrivileges(
        job, m_projectFactory.getProjectPrincipalReference(projectName), Privileges.ALL, Privileges.NONE);
    }
    mergeUserAcl(context, job);
  }

  void mergeUserAcl(@NotNull Context<?> context, @NotNull Job job) throws InterruptedException {
    String launchingUser = context.getUserName();
    // Setting launchedByUser here is what createJob's creation log entry later picks up as the
    // author.
    job.setLaunchedByUser(launchingUser);
    m_aclManager.addPrivileges(job, PrincipalType.user, launchingUser, Privileges.ALL, Privileges.NONE);
  }

  // In CREATE mode the caller needs execute on the procedure and, when destinationProject names a
  // project that exists, modify on that project. In other modes the caller needs modify on the
  // job. Lookups use loadOptional, so a procedure that is missing or not named is passed in as
  // null.
  @NotNull
  public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<CreateOrModifyJobArguments, CreateJobResult> context) throws InterruptedException {
    CrudMode mode = getMode();
    CreateOrModifyJobArguments args = context.getArguments();
    PrivilegeRequest request = PrivilegeRequest.empty();
    if (mode == CrudMode.CREATE) {
      String projectName = args.getProjectName();
      String procedureName = args.getProcedureName();
      Procedure procedure = null;
      if (procedureName != null && projectName != null) {
        procedure = m_entityLocator.loadOptional(context, Type.procedure.specifier(Type.project.specifier(projectName), procedureName));
      }
      request = request.add(PrivilegeRequest.singleton(procedure, Privilege.execute));
      // A destination project additionally requires the 'modify' privilege on that project.
      String destinationProject = args.getDestinationProject();
      if (!StringUtil.isEmpty(destinationProject)) {
        assert destinationProject != null;
        Project project = m_entityLocator.loadOptional(context, Type.project.specifier(destinationProject));
        if (project != null) {
          request = request.add(PrivilegeRequest.singleton(project, Privilege.modify));
        }
      }
    } else {
      // Resolves the job from the context without a type specifier, unlike the typed lookups used
      // in the create branch.
      Job job = m_entityLocator.loadOptional(context);
      request = PrivilegeRequest.singleton(job, Privilege.modify);
    }
    return request;
  }

  @NotNull
  public PrivilegeRequest getPrivilegeRequest(@NotNull Context context) throws InterruptedException {
    // The raw-context overload casts and delegates, so a context that is not an OperationContext
    // fails with a ClassCastException.
    return getPrivilegeRequest((OperationContext) context);
  }
}
