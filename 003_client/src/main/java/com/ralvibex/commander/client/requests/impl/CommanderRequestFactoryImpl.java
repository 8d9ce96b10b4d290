/*
 * Builds request objects for the commander client. Each factory method constructs this package's
 * concrete implementation of one request interface and returns it typed as that interface, so
 * callers depend only on the interfaces. The class holds no fields, so calls share no state
 * through it, and every call yields a distinct, newly constructed object for the caller to fill in
 * and pass on. Almost every method takes no arguments. The two object-query methods take an
 * ObjectType and the generic method takes a request name, each handed straight to the constructor.
 * No method relies on another, so they can be called in any order and any number of times.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.ObjectType;
import com.ralvibex.commander.client.requests.AddDependentsToArtifactVersionRequest;
import com.ralvibex.commander.client.requests.AddResourcesToPoolRequest;
import com.ralvibex.commander.client.requests.AttachCredentialRequest;
import com.ralvibex.commander.client.requests.AttachParameterRequest;
import com.ralvibex.commander.client.requests.CheckAccessRequest;
import com.ralvibex.commander.client.requests.CompleteWorkflowRequest;
import com.ralvibex.commander.client.requests.CreateActualParameterRequest;
import com.ralvibex.commander.client.requests.CreateArtifactRequest;
import com.ralvibex.commander.client.requests.CreateArtifactVersionRequest;
import com.ralvibex.commander.client.requests.CreateCredentialRequest;
import com.ralvibex.commander.client.requests.CreateEmailConfigRequest;
import com.ralvibex.commander.client.requests.CreateEmailNotifierRequest;
import com.ralvibex.commander.client.requests.CreateFormalParameterRequest;
import com.ralvibex.commander.client.requests.CreateGroupRequest;
import com.ralvibex.commander.client.requests.CreateProcedureRequest;
import com.ralvibex.commander.client.requests.CreateProjectRequest;
import com.ralvibex.commander.client.requests.CreatePropertyRequest;
import com.ralvibex.commander.client.requests.CreateRepositoryRequest;
import com.ralvibex.commander.client.requests.CreateResourcePoolRequest;
import com.ralvibex.commander.client.requests.CreateResourceRequest;
import com.ralvibex.commander.client.requests.CreateScheduleRequest;
import com.ralvibex.commander.client.requests.CreateStateDefinitionRequest;
import com.ralvibex.commander.client.requests.CreateStepRequest;
import com.ralvibex.commander.client.requests.CreateTransitionDefinitionRequest;
import com.ralvibex.commander.client.requests.CreateUserRequest;
import com.ralvibex.commander.client.requests.CreateWorkflowDefinitionRequest;
import com.ralvibex.commander.client.requests.CreateWorkspaceRequest;
import com.ralvibex.commander.client.requests.DeleteActualParameterRequest;
import com.ralvibex.commander.client.requests.DeleteArtifactRequest;
import com.ralvibex.commander.client.requests.DeleteArtifactVersionRequest;
import com.ralvibex.commander.client.requests.DeleteCredentialRequest;
import com.ralvibex.commander.client.requests.DeleteEmailConfigRequest;
import com.ralvibex.commander.client.requests.DeleteEmailNotifierRequest;
import com.ralvibex.commander.client.requests.DeleteFormalParameterRequest;
import com.ralvibex.commander.client.requests.DeleteGroupRequest;
import com.ralvibex.commander.client.requests.DeleteJobRequest;
import com.ralvibex.commander.client.requests.DeleteProcedureRequest;
import com.ralvibex.commander.client.requests.DeleteProjectRequest;
import com.ralvibex.commander.client.requests.DeletePropertyRequest;
import com.ralvibex.commander.client.requests.DeleteRepositoryRequest;
import com.ralvibex.commander.client.requests.DeleteResourcePoolRequest;
import com.ralvibex.commander.client.requests.DeleteResourceRequest;
import com.ralvibex.commander.client.requests.DeleteScheduleRequest;
import com.ralvibex.commander.client.requests.DeleteStateDefinitionRequest;
import com.ralvibex.commander.client.requests.DeleteStepRequest;
import com.ralvibex.commander.client.requests.DeleteTransitionDefinitionRequest;
import com.ralvibex.commander.client.requests.DeleteUserRequest;
import com.ralvibex.commander.client.requests.DeleteWorkflowDefinitionRequest;
import com.ralvibex.commander.client.requests.DeleteWorkflowRequest;
import com.ralvibex.commander.client.requests.DeleteWorkspaceRequest;
import com.ralvibex.commander.client.requests.ExpandStringRequest;
import com.ralvibex.commander.client.requests.FindObjectsRequest;
import com.ralvibex.commander.client.requests.GenericCommanderRequest;
import com.ralvibex.commander.client.requests.GetActualParameterRequest;
import com.ralvibex.commander.client.requests.GetActualParametersRequest;
import com.ralvibex.commander.client.requests.GetArtifactRequest;
import com.ralvibex.commander.client.requests.GetArtifactVersionRequest;
import com.ralvibex.commander.client.requests.GetArtifactVersionsRequest;
import com.ralvibex.commander.client.requests.GetArtifactsRequest;
import com.ralvibex.commander.client.requests.GetCredentialRequest;
import com.ralvibex.commander.client.requests.GetCredentialsRequest;
import com.ralvibex.commander.client.requests.GetDatabaseConfigurationRequest;
import com.ralvibex.commander.client.requests.GetEmailConfigRequest;
import com.ralvibex.commander.client.requests.GetEmailConfigsRequest;
import com.ralvibex.commander.client.requests.GetEmailNotifierRequest;
import com.ralvibex.commander.client.requests.GetEmailNotifiersRequest;
import com.ralvibex.commander.client.requests.GetFormalParameterRequest;
import com.ralvibex.commander.client.requests.GetFormalParametersRequest;
import com.ralvibex.commander.client.requests.GetGroupRequest;
import com.ralvibex.commander.client.requests.GetGroupsRequest;
import com.ralvibex.commander.client.requests.GetJobInfoRequest;
import com.ralvibex.commander.client.requests.GetJobsRequest;
import com.ralvibex.commander.client.requests.GetLicenseRequest;
import com.ralvibex.commander.client.requests.GetLicensesRequest;
import com.ralvibex.commander.client.requests.GetObjectsRequest;
import com.ralvibex.commander.client.requests.GetPluginRequest;
import com.ralvibex.commander.client.requests.GetPluginsRequest;
import com.ralvibex.commander.client.requests.GetProcedureRequest;
import com.ralvibex.commander.client.requests.GetProceduresRequest;
import com.ralvibex.commander.client.requests.GetProjectRequest;
import com.ralvibex.commander.client.requests.GetProjectsRequest;
import com.ralvibex.commander.client.requests.GetPropertiesRequest;
import com.ralvibex.commander.client.requests.GetPropertyRequest;
import com.ralvibex.commander.client.requests.GetRepositoriesRequest;
import com.ralvibex.commander.client.requests.GetRepositoryRequest;
import com.ralvibex.commander.client.requests.GetResourcePoolRequest;
import com.ralvibex.commander.client.requests.GetResourcePoolsRequest;
import com.ralvibex.commander.client.requests.GetResourceRequest;
import com.ralvibex.commander.client.requests.GetResourceUsageRequest;
import com.ralvibex.commander.client.requests.GetResourcesInPoolRequest;
import com.ralvibex.commander.client.requests.GetResourcesRequest;
import com.ralvibex.commander.client.requests.GetScheduleRequest;
import com.ralvibex.commander.client.requests.GetSchedulesRequest;
import com.ralvibex.commander.client.requests.GetServerStatusRequest;
import com.ralvibex.commander.client.requests.GetStateDefinitionRequest;
import com.ralvibex.commander.client.requests.GetStateDefinitionsRequest;
import com.ralvibex.commander.client.requests.GetStateRequest;
import com.ralvibex.commander.client.requests.GetStatesRequest;
import com.ralvibex.commander.client.requests.GetStepRequest;
import com.ralvibex.commander.client.requests.GetStepsRequest;
import com.ralvibex.commander.client.requests.GetTransitionDefinitionRequest;
import com.ralvibex.commander.client.requests.GetTransitionDefinitionsRequest;
import com.ralvibex.commander.client.requests.GetTransitionRequest;
import com.ralvibex.commander.client.requests.GetTransitionsRequest;
import com.ralvibex.commander.client.requests.GetUserRequest;
import com.ralvibex.commander.client.requests.GetUsersRequest;
import com.ralvibex.commander.client.requests.GetVersionsRequest;
import com.ralvibex.commander.client.requests.GetWorkflowDefinitionRequest;
import com.ralvibex.commander.client.requests.GetWorkflowDefinitionsRequest;
import com.ralvibex.commander.client.requests.GetWorkflowRequest;
import com.ralvibex.commander.client.requests.GetWorkflowsRequest;
import com.ralvibex.commander.client.requests.GetWorkspaceRequest;
import com.ralvibex.commander.client.requests.GetWorkspacesRequest;
import com.ralvibex.commander.client.requests.ImportLicenseDataRequest;
import com.ralvibex.commander.client.requests.LoginRequest;
import com.ralvibex.commander.client.requests.LogoutRequest;
import com.ralvibex.commander.client.requests.ModifyActualParameterRequest;
import com.ralvibex.commander.client.requests.ModifyArtifactRequest;
import com.ralvibex.commander.client.requests.ModifyArtifactVersionRequest;
import com.ralvibex.commander.client.requests.ModifyCredentialRequest;
import com.ralvibex.commander.client.requests.ModifyEmailConfigRequest;
import com.ralvibex.commander.client.requests.ModifyEmailNotifierRequest;
import com.ralvibex.commander.client.requests.ModifyFormalParameterRequest;
import com.ralvibex.commander.client.requests.ModifyGroupRequest;
import com.ralvibex.commander.client.requests.ModifyProcedureRequest;
import com.ralvibex.commander.client.requests.ModifyProjectRequest;
import com.ralvibex.commander.client.requests.ModifyPropertyRequest;
import com.ralvibex.commander.client.requests.ModifyRepositoryRequest;
import com.ralvibex.commander.client.requests.ModifyResourcePoolRequest;
import com.ralvibex.commander.client.requests.ModifyResourceRequest;
import com.ralvibex.commander.client.requests.ModifyScheduleRequest;
import com.ralvibex.commander.client.requests.ModifyStateDefinitionRequest;
import com.ralvibex.commander.client.requests.ModifyStepRequest;
import com.ralvibex.commander.client.requests.ModifyTransitionDefinitionRequest;
import com.ralvibex.commander.client.requests.ModifyUserRequest;
import com.ralvibex.commander.client.requests.ModifyWorkflowDefinitionRequest;
import com.ralvibex.commander.client.requests.ModifyWorkspaceRequest;
import com.ralvibex.commander.client.requests.MoveStateDefinitionRequest;
import com.ralvibex.commander.client.requests.MoveTransitionDefinitionRequest;
import com.ralvibex.commander.client.requests.PingAllResourcesRequest;
import com.ralvibex.commander.client.requests.PingResourceRequest;
import com.ralvibex.commander.client.requests.RemoveDependentsFromArtifactVersionRequest;
import com.ralvibex.commander.client.requests.RemoveResourcesFromPoolRequest;
import com.ralvibex.commander.client.requests.RunProcedureRequest;
import com.ralvibex.commander.client.requests.RunWorkflowRequest;
import com.ralvibex.commander.client.requests.SetDatabaseConfigurationRequest;
import com.ralvibex.commander.client.requests.SetPropertyRequest;
import com.ralvibex.commander.client.requests.TransitionWorkflowRequest;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CommanderRequestFactoryImpl implements CommanderRequestFactory {

    /**
     * Every method from here to the end of the class constructs and returns without caching, so
     * two calls never hand back the same object, and configuring one request leaves every other
     * untouched. None of them can return null: a constructor call either yields an object or
     * throws, and any exception from an Impl constructor propagates unchanged because nothing here
     * catches it.
     */
    @Override
    public AddDependentsToArtifactVersionRequest createAddDependentsToArtifactVersionRequest() {
        return new AddDependentsToArtifactVersionRequestImpl();
    }

    /**
     * Like the other no-argument methods, this passes nothing to the constructor, so the returned
     * object carries only what its own constructor sets. Anything else the request needs must be
     * set by the caller on the returned object before it is used.
     */
    @Override
    public AddResourcesToPoolRequest createAddResourcesToPoolRequest() {
        return new AddResourcesToPoolRequestImpl();
    }

    @Override
    public AttachCredentialRequest createAttachCredentialRequest() {
        return new AttachCredentialRequestImpl();
    }

    @Override
    public AttachParameterRequest createAttachParameterRequest() {
        return new AttachParameterRequestImpl();
    }

    @Override
    public CheckAccessRequest createCheckAccessRequest() {
        return new CheckAccessRequestImpl();
    }

    @Override
    public CompleteWorkflowRequest createCompleteWorkflowRequest() {
        return new CompleteWorkflowRequestImpl();
    }

    /**
     * The Create...Request methods run from here through createCreateWorkspaceRequest. Each
     * returns a separate implementation class, so changing the construction of one kind of create
     * request affects no other kind.
     */
    @Override
    public CreateActualParameterRequest createCreateActualParameterRequest() {
        return new CreateActualParameterRequestImpl();
    }

    @Override
    public CreateArtifactRequest createCreateArtifactRequest() {
        return new CreateArtifactRequestImpl();
    }

    @Override
    public CreateArtifactVersionRequest createCreateArtifactVersionRequest() {
        return new CreateArtifactVersionRequestImpl();
    }

    @Override
    public CreateCredentialRequest createCreateCredentialRequest() {
        return new CreateCredentialRequestImpl();
    }

    @Override
    public CreateEmailConfigRequest createCreateEmailConfigRequest() {
        return new CreateEmailConfigRequestImpl();
    }

    @Override
    public CreateEmailNotifierRequest createCreateEmailNotifierRequest() {
        return new CreateEmailNotifierRequestImpl();
    }

    @Override
    public CreateFormalParameterRequest createCreateFormalParameterRequest() {
        return new CreateFormalParameterRequestImpl();
    }

    @Override
    public CreateGroupRequest createCreateGroupRequest() {
        return new CreateGroupRequestImpl();
    }

    @Override
    public CreateProcedureRequest createCreateProcedureRequest() {
        return new CreateProcedureRequestImpl();
    }

    @Override
    public CreateProjectRequest createCreateProjectRequest() {
        return new CreateProjectRequestImpl();
    }

    @Override
    public CreatePropertyRequest createCreatePropertyRequest() {
        return new CreatePropertyRequestImpl();
    }

    @Override
    public CreateRepositoryRequest createCreateRepositoryRequest() {
        return new CreateRepositoryRequestImpl();
    }

    @Override
    public CreateResourcePoolRequest createCreateResourcePoolRequest() {
        return new CreateResourcePoolRequestImpl();
    }

    @Override
    public CreateResourceRequest createCreateResourceRequest() {
        return new CreateResourceRequestImpl();
    }

    @Override
    public CreateScheduleRequest createCreateScheduleRequest() {
        return new CreateScheduleRequestImpl();
    }

    @Override
    public CreateStateDefinitionRequest createCreateStateDefinitionRequest() {
        return new CreateStateDefinitionRequestImpl();
    }

    @Override
    public CreateStepRequest createCreateStepRequest() {
        return new CreateStepRequestImpl();
    }

    @Override
    public CreateTransitionDefinitionRequest createCreateTransitionDefinitionRequest() {
        return new CreateTransitionDefinitionRequestImpl();
    }

    @Override
    public CreateUserRequest createCreateUserRequest() {
        return new CreateUserRequestImpl();
    }

    @Override
    public CreateWorkflowDefinitionRequest createCreateWorkflowDefinitionRequest() {
        return new CreateWorkflowDefinitionRequestImpl();
    }

    @Override
    public CreateWorkspaceRequest createCreateWorkspaceRequest() {
        return new CreateWorkspaceRequestImpl();
    }

    /**
     * The Delete...Request methods run from here through createDeleteWorkspaceRequest. They follow
     * the same pattern: a fresh, argument-less instance that identifies nothing until the caller
     * configures it.
     */
    @Override
    public DeleteActualParameterRequest createDeleteActualParameterRequest() {
        return new DeleteActualParameterRequestImpl();
    }

    @Override
    public DeleteArtifactRequest createDeleteArtifactRequest() {
        return new DeleteArtifactRequestImpl();
    }

    @Override
    public DeleteArtifactVersionRequest createDeleteArtifactVersionRequest() {
        return new DeleteArtifactVersionRequestImpl();
    }

    @Override
    public DeleteCredentialRequest createDeleteCredentialRequest() {
        return new DeleteCredentialRequestImpl();
    }

    @Override
    public DeleteEmailConfigRequest createDeleteEmailConfigRequest() {
        return new DeleteEmailConfigRequestImpl();
    }

    @Override
    public DeleteEmailNotifierRequest createDeleteEmailNotifierRequest() {
        return new DeleteEmailNotifierRequestImpl();
    }

    @Override
    public DeleteFormalParameterRequest createDeleteFormalParameterRequest() {
        return new DeleteFormalParameterRequestImpl();
    }

    @Override
    public DeleteGroupRequest createDeleteGroupRequest() {
        return new DeleteGroupRequestImpl();
    }

    @Override
    public DeleteJobRequest createDeleteJobRequest() {
        return new DeleteJobRequestImpl();
    }

    @Override
    public DeleteProcedureRequest createDeleteProcedureRequest() {
        return new DeleteProcedureRequestImpl();
    }

    @Override
    public DeleteProjectRequest createDeleteProjectRequest() {
        return new DeleteProjectRequestImpl();
    }

    @Override
    public DeletePropertyRequest createDeletePropertyRequest() {
        return new DeletePropertyRequestImpl();
    }

    @Override
    public DeleteRepositoryRequest createDeleteRepositoryRequest() {
        return new DeleteRepositoryRequestImpl();
    }

    @Override
    public DeleteResourcePoolRequest createDeleteResourcePoolRequest() {
        return new DeleteResourcePoolRequestImpl();
    }

    @Override
    public DeleteResourceRequest createDeleteResourceRequest() {
        return new DeleteResourceRequestImpl();
    }

    @Override
    public DeleteScheduleRequest createDeleteScheduleRequest() {
        return new DeleteScheduleRequestImpl();
    }

    @Override
    public DeleteStateDefinitionRequest createDeleteStateDefinitionRequest() {
        return new DeleteStateDefinitionRequestImpl();
    }

    @Override
    public DeleteStepRequest createDeleteStepRequest() {
        return new DeleteStepRequestImpl();
    }

    @Override
    public DeleteTransitionDefinitionRequest createDeleteTransitionDefinitionRequest() {
        return new DeleteTransitionDefinitionRequestImpl();
    }

    @Override
    public DeleteUserRequest createDeleteUserRequest() {
        return new DeleteUserRequestImpl();
    }

    @Override
    public DeleteWorkflowDefinitionRequest createDeleteWorkflowDefinitionRequest() {
        return new DeleteWorkflowDefinitionRequestImpl();
    }

    @Override
    public DeleteWorkflowRequest createDeleteWorkflowRequest() {
        return new DeleteWorkflowRequestImpl();
    }

    @Override
    public DeleteWorkspaceRequest createDeleteWorkspaceRequest() {
        return new DeleteWorkspaceRequestImpl();
    }

    /**
     * This is a no-argument request like the others. Any string it works on has to be supplied on
     * the returned object, since this method takes none.
     */
    @Override
    public ExpandStringRequest createExpandStringRequest() {
        return new ExpandStringRequestImpl();
    }

    @Override
    public FindObjectsRequest createFindObjectsRequest(@NotNull ObjectType objectType) {
        // The objectType argument is forwarded unchanged. Two calls with different ObjectType
        // values give two FindObjectsRequestImpl instances, each built with its own kind.
        return new FindObjectsRequestImpl(objectType);
    }

    @Override
    public GenericCommanderRequest createGenericCommanderRequest(@NonNls @NotNull String requestName) {
        // The requestName value reaches GenericCommanderRequestImpl exactly as the caller passed
        // it. For example, "getFoo" stays "getFoo", and any whitespace is kept.
        return new GenericCommanderRequestImpl(requestName);
    }

    /**
     * The Get...Request methods run from here through createGetWorkspacesRequest. Singular and
     * plural forms, such as GetArtifactRequest and GetArtifactsRequest, are separate interfaces
     * backed by separate implementation classes, so editing one leaves the other as it was.
     */
    @Override
    public GetActualParameterRequest createGetActualParameterRequest() {
        return new GetActualParameterRequestImpl();
    }

    @Override
    public GetActualParametersRequest createGetActualParametersRequest() {
        return new GetActualParametersRequestImpl();
    }

    @Override
    public GetArtifactRequest createGetArtifactRequest() {
        return new GetArtifactRequestImpl();
    }

    /**
     * The plural form has its own implementation class, distinct from the singular request built
     * just above.
     */
    @Override
    public GetArtifactsRequest createGetArtifactsRequest() {
        return new GetArtifactsRequestImpl();
    }

    @Override
    public GetArtifactVersionRequest createGetArtifactVersionRequest() {
        return new GetArtifactVersionRequestImpl();
    }

    @Override
    public GetArtifactVersionsRequest createGetArtifactVersionsRequest() {
        return new GetArtifactVersionsRequestImpl();
    }

    @Override
    public GetCredentialRequest createGetCredentialRequest() {
        return new GetCredentialRequestImpl();
    }

    @Override
    public GetCredentialsRequest createGetCredentialsRequest() {
        return new GetCredentialsRequestImpl();
    }

    @Override
    public GetDatabaseConfigurationRequest createGetDatabaseConfigurationRequest() {
        return new GetDatabaseConfigurationRequestImpl();
    }

    @Override
    public GetEmailConfigRequest createGetEmailConfigRequest() {
        return new GetEmailConfigRequestImpl();
    }

    @Override
    public GetEmailConfigsRequest createGetEmailConfigsRequest() {
        return new GetEmailConfigsRequestImpl();
    }

    @Override
    public GetEmailNotifierRequest createGetEmailNotifierRequest() {
        return new GetEmailNotifierRequestImpl();
    }

    @Override
    public GetEmailNotifiersRequest createGetEmailNotifiersRequest() {
        return new GetEmailNotifiersRequestImpl();
    }

    @Override
    public GetFormalParameterRequest createGetFormalParameterRequest() {
        return new GetFormalParameterRequestImpl();
    }

    @Override
    public GetFormalParametersRequest createGetFormalParametersRequest() {
        return new GetFormalParametersRequestImpl();
    }

    @Override
    public GetGroupRequest createGetGroupRequest() {
        return new GetGroupRequestImpl();
    }

    @Override
    public GetGroupsRequest createGetGroupsRequest() {
        return new GetGroupsRequestImpl();
    }

    /**
     * Job lookups come in two separate types, a single-job info request and a list request, each
     * with its own implementation class.
     */
    @Override
    public GetJobInfoRequest createGetJobInfoRequest() {
        return new GetJobInfoRequestImpl();
    }

    @Override
    public GetJobsRequest createGetJobsRequest() {
        return new GetJobsRequestImpl();
    }

    @Override
    public GetLicenseRequest createGetLicenseRequest() {
        return new GetLicenseRequestImpl();
    }

    @Override
    public GetLicensesRequest createGetLicensesRequest() {
        return new GetLicensesRequestImpl();
    }

    /**
     * This is the second ObjectType-taking method. As with createFindObjectsRequest, one
     * implementation class covers every object kind, chosen at construction, and no null check
     * happens here before the constructor runs. The per-kind Get methods around it instead each
     * have a dedicated class and take no kind argument.
     */
    @Override
    public GetObjectsRequest createGetObjectsRequest(@NotNull ObjectType objectType) {
        // Forwards objectType unchanged. Calling this twice with the same ObjectType still yields
        // two distinct GetObjectsRequestImpl instances.
        return new GetObjectsRequestImpl(objectType);
    }

    @Override
    public GetPluginRequest createGetPluginRequest() {
        return new GetPluginRequestImpl();
    }

    @Override
    public GetPluginsRequest createGetPluginsRequest() {
        return new GetPluginsRequestImpl();
    }

    @Override
    public GetProcedureRequest createGetProcedureRequest() {
        return new GetProcedureRequestImpl();
    }

    @Override
    public GetProceduresRequest createGetProceduresRequest() {
        return new GetProceduresRequestImpl();
    }

    @Override
    public GetProjectRequest createGetProjectRequest() {
        return new GetProjectRequestImpl();
    }

    @Override
    public GetProjectsRequest createGetProjectsRequest() {
        return new GetProjectsRequestImpl();
    }

    @Override
    public GetPropertiesRequest createGetPropertiesRequest() {
        return new GetPropertiesRequestImpl();
    }

    @Override
    public GetPropertyRequest createGetPropertyRequest() {
        return new GetPropertyRequestImpl();
    }

    @Override
    public GetRepositoriesRequest createGetRepositoriesRequest() {
        return new GetRepositoriesRequestImpl();
    }

    @Override
    public GetRepositoryRequest createGetRepositoryRequest() {
        return new GetRepositoryRequestImpl();
    }

    @Override
    public GetResourcePoolRequest createGetResourcePoolRequest() {
        return new GetResourcePoolRequestImpl();
    }

    @Override
    public GetResourcePoolsRequest createGetResourcePoolsRequest() {
        return new GetResourcePoolsRequestImpl();
    }

    @Override
    public GetResourceRequest createGetResourceRequest() {
        return new GetResourceRequestImpl();
    }

    /**
     * Three resource-list variants, for pool members, all resources and usage, each return a
     * different implementation class, so they are not interchangeable even though their names
     * overlap.
     */
    @Override
    public GetResourcesInPoolRequest createGetResourcesInPoolRequest() {
        return new GetResourcesInPoolRequestImpl();
    }

    @Override
    public GetResourcesRequest createGetResourcesRequest() {
        return new GetResourcesRequestImpl();
    }

    @Override
    public GetResourceUsageRequest createGetResourceUsageRequest() {
        return new GetResourceUsageRequestImpl();
    }

    @Override
    public GetScheduleRequest createGetScheduleRequest() {
        return new GetScheduleRequestImpl();
    }

    @Override
    public GetSchedulesRequest createGetSchedulesRequest() {
        return new GetSchedulesRequestImpl();
    }

    @Override
    public GetServerStatusRequest createGetServerStatusRequest() {
        return new GetServerStatusRequestImpl();
    }

    @Override
    public GetStateDefinitionRequest createGetStateDefinitionRequest() {
        return new GetStateDefinitionRequestImpl();
    }

    @Override
    public GetStateDefinitionsRequest createGetStateDefinitionsRequest() {
        return new GetStateDefinitionsRequestImpl();
    }

    @Override
    public GetStateRequest createGetStateRequest() {
        return new GetStateRequestImpl();
    }

    @Override
    public GetStatesRequest createGetStatesRequest() {
        return new GetStatesRequestImpl();
    }

    @Override
    public GetStepRequest createGetStepRequest() {
        return new GetStepRequestImpl();
    }

    @Override
    public GetStepsRequest createGetStepsRequest() {
        return new GetStepsRequestImpl();
    }

    @Override
    public GetTransitionDefinitionRequest createGetTransitionDefinitionRequest() {
        return new GetTransitionDefinitionRequestImpl();
    }

    @Override
    public GetTransitionDefinitionsRequest createGetTransitionDefinitionsRequest() {
        return new GetTransitionDefinitionsRequestImpl();
    }

    @Override
    public GetTransitionRequest createGetTransitionRequest() {
        return new GetTransitionRequestImpl();
    }

    @Override
    public GetTransitionsRequest createGetTransitionsRequest() {
        return new GetTransitionsRequestImpl();
    }

    @Override
    public GetUserRequest createGetUserRequest() {
        return new GetUserRequestImpl();
    }

    @Override
    public GetUsersRequest createGetUsersRequest() {
        return new GetUsersRequestImpl();
    }

    @Override
    public GetVersionsRequest createGetVersionsRequest() {
        return new GetVersionsRequestImpl();
    }

    @Override
    public GetWorkflowDefinitionRequest createGetWorkflowDefinitionRequest() {
        return new GetWorkflowDefinitionRequestImpl();
    }

    @Override
    public GetWorkflowDefinitionsRequest createGetWorkflowDefinitionsRequest() {
        return new GetWorkflowDefinitionsRequestImpl();
    }

    @Override
    public GetWorkflowRequest createGetWorkflowRequest() {
        return new GetWorkflowRequestImpl();
    }

    @Override
    public GetWorkflowsRequest createGetWorkflowsRequest() {
        return new GetWorkflowsRequestImpl();
    }

    @Override
    public GetWorkspaceRequest createGetWorkspaceRequest() {
        return new GetWorkspaceRequestImpl();
    }

    @Override
    public GetWorkspacesRequest createGetWorkspacesRequest() {
        return new GetWorkspacesRequestImpl();
    }

    /**
     * License import sits beside the license getters but has its own implementation class. It is
     * built empty like the rest, so the license data must be set on the returned object.
     */
    @Override
    public ImportLicenseDataRequest createImportLicenseDataRequest() {
        return new ImportLicenseDataRequestImpl();
    }

    /**
     * Login and logout requests come from this same stateless factory. The class keeps no session
     * or login state, so nothing here links a LoginRequest to later requests.
     */
    @Override
    public LoginRequest createLoginRequest() {
        return new LoginRequestImpl();
    }

    /**
     * Each call returns a new LogoutRequestImpl, independent of any LoginRequest this factory
     * produced earlier.
     */
    @Override
    public LogoutRequest createLogoutRequest() {
        return new LogoutRequestImpl();
    }

    /**
     * The Modify...Request methods run from here through createModifyWorkspaceRequest. Each is a
     * fresh instance, so a partly configured modify request from an earlier call never leaks into
     * a new one.
     */
    @Override
    public ModifyActualParameterRequest createModifyActualParameterRequest() {
        return new ModifyActualParameterRequestImpl();
    }

    @Override
    public ModifyArtifactRequest createModifyArtifactRequest() {
        return new ModifyArtifactRequestImpl();
    }

    @Override
    public ModifyArtifactVersionRequest createModifyArtifactVersionRequest() {
        return new ModifyArtifactVersionRequestImpl();
    }

    @Override
    public ModifyCredentialRequest createModifyCredentialRequest() {
        return new ModifyCredentialRequestImpl();
    }

    @Override
    public ModifyEmailConfigRequest createModifyEmailConfigRequest() {
        return new ModifyEmailConfigRequestImpl();
    }

    @Override
    public ModifyEmailNotifierRequest createModifyEmailNotifierRequest() {
        return new ModifyEmailNotifierRequestImpl();
    }

    @Override
    public ModifyFormalParameterRequest createModifyFormalParameterRequest() {
        return new ModifyFormalParameterRequestImpl();
    }

    @Override
    public ModifyGroupRequest createModifyGroupRequest() {
        return new ModifyGroupRequestImpl();
    }

    @Override
    public ModifyProcedureRequest createModifyProcedureRequest() {
        return new ModifyProcedureRequestImpl();
    }

    @Override
    public ModifyProjectRequest createModifyProjectRequest() {
        return new ModifyProjectRequestImpl();
    }

    @Override
    public ModifyPropertyRequest createModifyPropertyRequest() {
        return new ModifyPropertyRequestImpl();
    }

    @Override
    public ModifyRepositoryRequest createModifyRepositoryRequest() {
        return new ModifyRepositoryRequestImpl();
    }

    @Override
    public ModifyResourcePoolRequest createModifyResourcePoolRequest() {
        return new ModifyResourcePoolRequestImpl();
    }

    @Override
    public ModifyResourceRequest createModifyResourceRequest() {
        return new ModifyResourceRequestImpl();
    }

    @Override
    public ModifyScheduleRequest createModifyScheduleRequest() {
        return new ModifyScheduleRequestImpl();
    }

    @Override
    public ModifyStateDefinitionRequest createModifyStateDefinitionRequest() {
        return new ModifyStateDefinitionRequestImpl();
    }

    @Override
    public ModifyStepRequest createModifyStepRequest() {
        return new ModifyStepRequestImpl();
    }

    @Override
    public ModifyTransitionDefinitionRequest createModifyTransitionDefinitionRequest() {
        return new ModifyTransitionDefinitionRequestImpl();
    }

    @Override
    public ModifyUserRequest createModifyUserRequest() {
        return new ModifyUserRequestImpl();
    }

    @Override
    public ModifyWorkflowDefinitionRequest createModifyWorkflowDefinitionRequest() {
        return new ModifyWorkflowDefinitionRequestImpl();
    }

    @Override
    public ModifyWorkspaceRequest createModifyWorkspaceRequest() {
        return new ModifyWorkspaceRequestImpl();
    }

    /**
     * The two move requests, for state definitions and transition definitions, have separate
     * classes. What they move and where is left to the caller to set on the returned object.
     */
    @Override
    public MoveStateDefinitionRequest createMoveStateDefinitionRequest() {
        return new MoveStateDefinitionRequestImpl();
    }

    @Override
    public MoveTransitionDefinitionRequest createMoveTransitionDefinitionRequest() {
        return new MoveTransitionDefinitionRequestImpl();
    }

    /**
     * Pinging every resource and pinging one resource are distinct request types with distinct
     * implementation classes, not one class with a flag.
     */
    @Override
    public PingAllResourcesRequest createPingAllResourcesRequest() {
        return new PingAllResourcesRequestImpl();
    }

    @Override
    public PingResourceRequest createPingResourceRequest() {
        return new PingResourceRequestImpl();
    }

    /**
     * This is the counterpart type to createAddDependentsToArtifactVersionRequest. It is a
     * separate class, so add and remove requests are configured independently.
     */
    @Override
    public RemoveDependentsFromArtifactVersionRequest createRemoveDependentsFromArtifactVersionRequest() {
        return new RemoveDependentsFromArtifactVersionRequestImpl();
    }

    /**
     * This pairs with createAddResourcesToPoolRequest as a separate type and class, built empty
     * like every other no-argument request here.
     */
    @Override
    public RemoveResourcesFromPoolRequest createRemoveResourcesFromPoolRequest() {
        return new RemoveResourcesFromPoolRequestImpl();
    }

    /**
     * Procedure and workflow runs use separate request types. Neither method starts anything
     * itself; each only constructs the request object.
     */
    @Override
    public RunProcedureRequest createRunProcedureRequest() {
        return new RunProcedureRequestImpl();
    }

    @Override
    public RunWorkflowRequest createRunWorkflowRequest() {
        return new RunWorkflowRequestImpl();
    }

    /**
     * The database-configuration setter is independent of the getter request built by
     * createGetDatabaseConfigurationRequest. Each call returns a new object, so a getter result is
     * never reused as a setter.
     */
    @Override
    public SetDatabaseConfigurationRequest createSetDatabaseConfigurationRequest() {
        return new SetDatabaseConfigurationRequestImpl();
    }

    /**
     * Setting a property is its own type, apart from createCreatePropertyRequest and
     * createModifyPropertyRequest, each with its own implementation class.
     */
    @Override
    public SetPropertyRequest createSetPropertyRequest() {
        return new SetPropertyRequestImpl();
    }

    /**
     * This is the last factory method. It follows the same no-argument, no-caching pattern, so
     * each workflow transition request starts from its constructor defaults and is configured by
     * the caller.
     */
    @Override
    public TransitionWorkflowRequest createTransitionWorkflowRequest() {
        return new TransitionWorkflowRequestImpl();
    }
}
