/*
 * Declares a creation method for each kind of commander request, so callers get request objects
 * through this interface instead of naming concrete request classes. Almost every method takes no
 * arguments. The exceptions are createGenericCommanderRequest, which takes a request name, and the
 * two object-query methods, which take an ObjectType. These three are also the only methods whose
 * results are marked @NotNull. An instance is returned by
 * CommanderRequestManager.getRequestFactory, and that interface's doRequest overloads accept
 * CommanderRequest objects.
 */
package com.ralvibex.commander.client;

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

/**
 * Defines an interface for creating commander requests.
 */
public interface CommanderRequestFactory {
    @NotNull
    GenericCommanderRequest createGenericCommanderRequest(@NotNull @NonNls String name);

    /**
     * This method has no nullness annotation, and neither does any other no-argument method in
     * this interface. So, unlike the three annotated methods, its signature does not promise a
     * non-null result.
     */
    CheckAccessRequest createCheckAccessRequest();

    /**
     * Login and logout come back as separate request objects. Nothing in these signatures orders
     * them, so any sequencing between them rests with the caller that sends the requests.
     */
    LoginRequest createLoginRequest();

    LogoutRequest createLogoutRequest();

    /**
     * User requests follow the create, list, get, modify and delete shape used by most groups
     * below. Since none of these methods takes an argument, the factory call alone does not
     * identify which user a request concerns.
     */
    CreateUserRequest createCreateUserRequest();

    GetUsersRequest createGetUsersRequest();

    GetUserRequest createGetUserRequest();

    ModifyUserRequest createModifyUserRequest();

    DeleteUserRequest createDeleteUserRequest();

    /**
     * Group requests mirror the user set, each one a distinct type, so a caller picks the
     * operation by choosing the factory method rather than by passing a flag.
     */
    CreateGroupRequest createCreateGroupRequest();

    GetGroupRequest createGetGroupRequest();

    GetGroupsRequest createGetGroupsRequest();

    ModifyGroupRequest createModifyGroupRequest();

    DeleteGroupRequest createDeleteGroupRequest();

    /**
     * Workspace requests follow the same create, modify, delete, get and list shape. The create,
     * modify and delete methods come first here, while the user and group sets put the get and
     * list methods in between.
     */
    CreateWorkspaceRequest createCreateWorkspaceRequest();

    ModifyWorkspaceRequest createModifyWorkspaceRequest();

    DeleteWorkspaceRequest createDeleteWorkspaceRequest();

    GetWorkspaceRequest createGetWorkspaceRequest();

    GetWorkspacesRequest createGetWorkspacesRequest();

    /**
     * Resource requests add two ping variants to the usual operations: one for a single resource
     * and one covering all resources. Each is its own request type.
     */
    CreateResourceRequest createCreateResourceRequest();

    ModifyResourceRequest createModifyResourceRequest();

    DeleteResourceRequest createDeleteResourceRequest();

    GetResourceRequest createGetResourceRequest();

    GetResourcesRequest createGetResourcesRequest();

    PingResourceRequest createPingResourceRequest();

    /**
     * Listing the resources of a pool is a resource request type, while pool membership changes
     * are separate request types further down.
     */
    GetResourcesInPoolRequest createGetResourcesInPoolRequest();

    PingAllResourcesRequest createPingAllResourcesRequest();

    /**
     * Resource pools have their own create, modify, delete, get and list requests, independent of
     * the resource requests above.
     */
    CreateResourcePoolRequest createCreateResourcePoolRequest();

    ModifyResourcePoolRequest createModifyResourcePoolRequest();

    DeleteResourcePoolRequest createDeleteResourcePoolRequest();

    GetResourcePoolRequest createGetResourcePoolRequest();

    GetResourcePoolsRequest createGetResourcePoolsRequest();

    /**
     * Adding and removing pool members are two opposite request types. Because neither factory
     * method takes a pool or resource, the call itself fixes neither.
     */
    AddResourcesToPoolRequest createAddResourcesToPoolRequest();

    RemoveResourcesFromPoolRequest createRemoveResourcesFromPoolRequest();

    /**
     * Schedule requests cover create, modify, delete, get and list, with no extra operations.
     */
    CreateScheduleRequest createCreateScheduleRequest();

    ModifyScheduleRequest createModifyScheduleRequest();

    DeleteScheduleRequest createDeleteScheduleRequest();

    GetScheduleRequest createGetScheduleRequest();

    GetSchedulesRequest createGetSchedulesRequest();

    /**
     * Project requests cover the same five operations as schedules.
     */
    CreateProjectRequest createCreateProjectRequest();

    ModifyProjectRequest createModifyProjectRequest();

    DeleteProjectRequest createDeleteProjectRequest();

    GetProjectRequest createGetProjectRequest();

    GetProjectsRequest createGetProjectsRequest();

    /**
     * Procedure requests include RunProcedureRequest alongside the usual five, so starting a
     * procedure is requested through a different type from editing it.
     */
    CreateProcedureRequest createCreateProcedureRequest();

    ModifyProcedureRequest createModifyProcedureRequest();

    DeleteProcedureRequest createDeleteProcedureRequest();

    GetProcedureRequest createGetProcedureRequest();

    GetProceduresRequest createGetProceduresRequest();

    RunProcedureRequest createRunProcedureRequest();

    /**
     * Step requests have the same five-operation shape.
     */
    CreateStepRequest createCreateStepRequest();

    ModifyStepRequest createModifyStepRequest();

    DeleteStepRequest createDeleteStepRequest();

    GetStepRequest createGetStepRequest();

    GetStepsRequest createGetStepsRequest();

    /**
     * Server status and string expansion are single requests with no create, modify or delete
     * counterparts.
     */
    GetServerStatusRequest createGetServerStatusRequest();

    ExpandStringRequest createExpandStringRequest();

    /**
     * Job requests cover listing, fetching information about one job, and deleting. Jobs have no
     * create or modify factory method.
     */
    GetJobsRequest createGetJobsRequest();

    GetJobInfoRequest createGetJobInfoRequest();

    DeleteJobRequest createDeleteJobRequest();

    /**
     * Properties have both ModifyPropertyRequest and SetPropertyRequest as distinct types, so
     * choosing between them means choosing a different request class.
     */
    CreatePropertyRequest createCreatePropertyRequest();

    ModifyPropertyRequest createModifyPropertyRequest();

    SetPropertyRequest createSetPropertyRequest();

    DeletePropertyRequest createDeletePropertyRequest();

    GetPropertyRequest createGetPropertyRequest();

    GetPropertiesRequest createGetPropertiesRequest();

    @NotNull
    FindObjectsRequest createFindObjectsRequest(ObjectType objectType);

    @NotNull
    GetObjectsRequest createGetObjectsRequest(ObjectType objectType);

    /**
     * Credential requests add AttachCredentialRequest to the usual five operations. Attaching is
     * therefore a request of its own type, separate from creating or modifying a credential.
     */
    CreateCredentialRequest createCreateCredentialRequest();

    ModifyCredentialRequest createModifyCredentialRequest();

    DeleteCredentialRequest createDeleteCredentialRequest();

    GetCredentialRequest createGetCredentialRequest();

    GetCredentialsRequest createGetCredentialsRequest();

    AttachCredentialRequest createAttachCredentialRequest();

    /**
     * Workflow definition requests cover create, get, list, modify and delete.
     */
    CreateWorkflowDefinitionRequest createCreateWorkflowDefinitionRequest();

    GetWorkflowDefinitionRequest createGetWorkflowDefinitionRequest();

    GetWorkflowDefinitionsRequest createGetWorkflowDefinitionsRequest();

    ModifyWorkflowDefinitionRequest createModifyWorkflowDefinitionRequest();

    DeleteWorkflowDefinitionRequest createDeleteWorkflowDefinitionRequest();

    /**
     * State definitions add a move request. createGetStateDefinitionsRequest, which lists them,
     * sits further down after the transition methods.
     */
    CreateStateDefinitionRequest createCreateStateDefinitionRequest();

    MoveStateDefinitionRequest createMoveStateDefinitionRequest();

    DeleteStateDefinitionRequest createDeleteStateDefinitionRequest();

    ModifyStateDefinitionRequest createModifyStateDefinitionRequest();

    GetStateDefinitionRequest createGetStateDefinitionRequest();

    /**
     * Transition definitions also have a move request, mirroring state definitions, plus get and
     * list.
     */
    CreateTransitionDefinitionRequest createCreateTransitionDefinitionRequest();

    ModifyTransitionDefinitionRequest createModifyTransitionDefinitionRequest();

    DeleteTransitionDefinitionRequest createDeleteTransitionDefinitionRequest();

    MoveTransitionDefinitionRequest createMoveTransitionDefinitionRequest();

    GetTransitionDefinitionRequest createGetTransitionDefinitionRequest();

    GetTransitionDefinitionsRequest createGetTransitionDefinitionsRequest();

    /**
     * Transitions and states come in get and list pairs, separate from the definition requests
     * above them.
     */
    GetTransitionsRequest createGetTransitionsRequest();

    GetTransitionRequest createGetTransitionRequest();

    GetStateDefinitionsRequest createGetStateDefinitionsRequest();

    /**
     * Workflow requests include run, transition and complete alongside get, list and delete.
     * Moving a running workflow therefore uses TransitionWorkflowRequest rather than any
     * definition request.
     */
    TransitionWorkflowRequest createTransitionWorkflowRequest();

    RunWorkflowRequest createRunWorkflowRequest();

    GetWorkflowRequest createGetWorkflowRequest();

    GetWorkflowsRequest createGetWorkflowsRequest();

    GetStateRequest createGetStateRequest();

    GetStatesRequest createGetStatesRequest();

    CompleteWorkflowRequest createCompleteWorkflowRequest();

    DeleteWorkflowRequest createDeleteWorkflowRequest();

    /**
     * Artifact requests cover create, modify, delete, get and list. Artifact versions have their
     * own request set below.
     */
    CreateArtifactRequest createCreateArtifactRequest();

    ModifyArtifactRequest createModifyArtifactRequest();

    DeleteArtifactRequest createDeleteArtifactRequest();

    GetArtifactRequest createGetArtifactRequest();

    GetArtifactsRequest createGetArtifactsRequest();

    /**
     * Artifact version requests add two dependency requests to the usual operations: one to add
     * dependents and one to remove them.
     */
    CreateArtifactVersionRequest createCreateArtifactVersionRequest();

    GetArtifactVersionsRequest createGetArtifactVersionsRequest();

    GetArtifactVersionRequest createGetArtifactVersionRequest();

    ModifyArtifactVersionRequest createModifyArtifactVersionRequest();

    DeleteArtifactVersionRequest createDeleteArtifactVersionRequest();

    AddDependentsToArtifactVersionRequest createAddDependentsToArtifactVersionRequest();

    RemoveDependentsFromArtifactVersionRequest createRemoveDependentsFromArtifactVersionRequest();

    /**
     * GetVersionsRequest is a separate type from GetArtifactVersionsRequest.
     */
    GetVersionsRequest createGetVersionsRequest();

    /**
     * Formal parameter requests have the five-operation shape.
     */
    CreateFormalParameterRequest createCreateFormalParameterRequest();

    ModifyFormalParameterRequest createModifyFormalParameterRequest();

    DeleteFormalParameterRequest createDeleteFormalParameterRequest();

    GetFormalParameterRequest createGetFormalParameterRequest();

    GetFormalParametersRequest createGetFormalParametersRequest();

    /**
     * Actual parameters mirror formal parameters. AttachParameterRequest follows as its own type
     * rather than a variant of either set.
     */
    CreateActualParameterRequest createCreateActualParameterRequest();

    ModifyActualParameterRequest createModifyActualParameterRequest();

    DeleteActualParameterRequest createDeleteActualParameterRequest();

    GetActualParameterRequest createGetActualParameterRequest();

    GetActualParametersRequest createGetActualParametersRequest();

    AttachParameterRequest createAttachParameterRequest();

    /**
     * Email config requests cover list, create, modify, get and delete, in that order.
     */
    GetEmailConfigsRequest createGetEmailConfigsRequest();

    CreateEmailConfigRequest createCreateEmailConfigRequest();

    ModifyEmailConfigRequest createModifyEmailConfigRequest();

    GetEmailConfigRequest createGetEmailConfigRequest();

    DeleteEmailConfigRequest createDeleteEmailConfigRequest();

    /**
     * Email notifier requests repeat the email config order with their own types.
     */
    GetEmailNotifiersRequest createGetEmailNotifiersRequest();

    CreateEmailNotifierRequest createCreateEmailNotifierRequest();

    ModifyEmailNotifierRequest createModifyEmailNotifierRequest();

    GetEmailNotifierRequest createGetEmailNotifierRequest();

    DeleteEmailNotifierRequest createDeleteEmailNotifierRequest();

    /**
     * Resource usage is a single request type with no counterparts.
     */
    GetResourceUsageRequest createGetResourceUsageRequest();

    /**
     * Database configuration has a set request and a get request, and no create or delete.
     */
    SetDatabaseConfigurationRequest createSetDatabaseConfigurationRequest();

    GetDatabaseConfigurationRequest createGetDatabaseConfigurationRequest();

    /**
     * Plugins and licenses have get and list requests. License data is imported through its own
     * request type.
     */
    GetPluginsRequest createGetPluginsRequest();

    GetPluginRequest createGetPluginRequest();

    GetLicensesRequest createGetLicensesRequest();

    GetLicenseRequest createGetLicenseRequest();

    ImportLicenseDataRequest createImportLicenseDataRequest();

    /**
     * Repository requests close the interface with the create, modify, delete, get and list shape.
     */
    CreateRepositoryRequest createCreateRepositoryRequest();

    ModifyRepositoryRequest createModifyRepositoryRequest();

    DeleteRepositoryRequest createDeleteRepositoryRequest();

    GetRepositoryRequest createGetRepositoryRequest();

    GetRepositoriesRequest createGetRepositoriesRequest();
}
