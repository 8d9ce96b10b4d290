/*
 * Declares the Spring beans behind the server's API operations, plus a few shared helpers. Each
 * factory method constructs one object and, in some cases, sets a CrudMode, an inheritance flag or
 * two port numbers before returning it. Because the class is marked @Lazy, nothing is built until
 * a bean is first requested. Most operations are default-scope singletons registered under a
 * primary name and an "...ApiOperation" alias, while four helper types are prototypes that yield a
 * new object per lookup. Several operation classes are registered more than once and differ only
 * in the mode or flag they are given. The one instance field, an Environment, is read only when
 * the setup-scripts reload bean is built.
 */
package com.ralvibex.commander.config;

import com.ralvibex.cluster.ClusterSynchronized;
import com.ralvibex.cluster.EnableClustered;
import com.ralvibex.commander.api.AbortAllJobsOperation;
import com.ralvibex.commander.api.AbortFlowRuntimeOperation;
import com.ralvibex.commander.api.AbortJobOperation;
import com.ralvibex.commander.api.AbortJobStepOperation;
import com.ralvibex.commander.api.AbortPipelineRunOperation;
import com.ralvibex.commander.api.AbortProcedureOperation;
import com.ralvibex.commander.api.AcquireNamedLockOperation;
import com.ralvibex.commander.api.AddComponentToApplicationTierOperation;
import com.ralvibex.commander.api.AddResourcePoolToEnvironmentTierOperation;
import com.ralvibex.commander.api.AddResourceTemplateToEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.AddResourceToEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.AddResourceToEnvironmentTierOperation;
import com.ralvibex.commander.api.AddResourcesToEnvironmentTierOperation;
import com.ralvibex.commander.api.AddResourcesToPoolOperation;
import com.ralvibex.commander.api.ArtifactVersionMembershipOperation;
import com.ralvibex.commander.api.AttachOrDetachCredentialOperation;
import com.ralvibex.commander.api.AttachParameterOperation;
import com.ralvibex.commander.api.BackgroundDeleteOperation;
import com.ralvibex.commander.api.BreakOrRestoreAclInheritanceOperation;
import com.ralvibex.commander.api.ChangeOwnerOperation;
import com.ralvibex.commander.api.CheckAccessOperation;
import com.ralvibex.commander.api.ClearAgentStateOperation;
import com.ralvibex.commander.api.CloneDestinationLoaderImpl;
import com.ralvibex.commander.api.CloneOperation;
import com.ralvibex.commander.api.CompleteFlowRuntimeStateOperation;
import com.ralvibex.commander.api.CompleteJobOperation;
import com.ralvibex.commander.api.CompleteJobStepOperation;
import com.ralvibex.commander.api.CompleteManualTaskOperation;
import com.ralvibex.commander.api.CompleteReleaseOperation;
import com.ralvibex.commander.api.CompleteWorkflowOperation;
import com.ralvibex.commander.api.CopyComponentOperation;
import com.ralvibex.commander.api.CountObjectsOperation;
import com.ralvibex.commander.api.CreateOrModifyAclEntryOperation;
import com.ralvibex.commander.api.CreateOrModifyActualParameterOperation;
import com.ralvibex.commander.api.CreateOrModifyApplicationOperation;
import com.ralvibex.commander.api.CreateOrModifyApplicationTierOperation;
import com.ralvibex.commander.api.CreateOrModifyArtifactOperation;
import com.ralvibex.commander.api.CreateOrModifyArtifactVersionOperation;
import com.ralvibex.commander.api.CreateOrModifyComponentOperation;
import com.ralvibex.commander.api.CreateOrModifyCredentialOperation;
import com.ralvibex.commander.api.CreateOrModifyDeployerApplicationOperation;
import com.ralvibex.commander.api.CreateOrModifyDeployerConfigurationOperation;
import com.ralvibex.commander.api.CreateOrModifyDeployerOperation;
import com.ralvibex.commander.api.CreateOrModifyDirectoryProviderOperation;
import com.ralvibex.commander.api.CreateOrModifyEmailConfigOperation;
import com.ralvibex.commander.api.CreateOrModifyEmailNotifierOperation;
import com.ralvibex.commander.api.CreateOrModifyEnvironmentInventoryItemOperation;
import com.ralvibex.commander.api.CreateOrModifyEnvironmentOperation;
import com.ralvibex.commander.api.CreateOrModifyEnvironmentTemplateOperation;
import com.ralvibex.commander.api.CreateOrModifyEnvironmentTemplateTierMapOperation;
import com.ralvibex.commander.api.CreateOrModifyEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.CreateOrModifyEnvironmentTierOperation;
import com.ralvibex.commander.api.CreateOrModifyEventSubscriptionOperation;
import com.ralvibex.commander.api.CreateOrModifyFlowOperation;
import com.ralvibex.commander.api.CreateOrModifyFlowStateOperation;
import com.ralvibex.commander.api.CreateOrModifyFlowTransitionOperation;
import com.ralvibex.commander.api.CreateOrModifyFormalParameterOperation;
import com.ralvibex.commander.api.CreateOrModifyGatewayOperation;
import com.ralvibex.commander.api.CreateOrModifyGroupOperation;
import com.ralvibex.commander.api.CreateOrModifyHookOperation;
import com.ralvibex.commander.api.CreateOrModifyJobOperation;
import com.ralvibex.commander.api.CreateOrModifyJobStepOperation;
import com.ralvibex.commander.api.CreateOrModifyNoteOperation;
import com.ralvibex.commander.api.CreateOrModifyPipelineOperation;
import com.ralvibex.commander.api.CreateOrModifyPluginOperation;
import com.ralvibex.commander.api.CreateOrModifyProcedureOperation;
import com.ralvibex.commander.api.CreateOrModifyProcessDependencyOperation;
import com.ralvibex.commander.api.CreateOrModifyProcessOperation;
import com.ralvibex.commander.api.CreateOrModifyProcessStepOperation;
import com.ralvibex.commander.api.CreateOrModifyProjectOperation;
import com.ralvibex.commander.api.CreateOrModifyPropertyOperation;
import com.ralvibex.commander.api.CreateOrModifyReleaseOperation;
import com.ralvibex.commander.api.CreateOrModifyRepositoryOperation;
import com.ralvibex.commander.api.CreateOrModifyResourceOperation;
import com.ralvibex.commander.api.CreateOrModifyResourcePoolOperation;
import com.ralvibex.commander.api.CreateOrModifyResourceTemplateOperation;
import com.ralvibex.commander.api.CreateOrModifyScheduleOperation;
import com.ralvibex.commander.api.CreateOrModifySnapshotOperation;
import com.ralvibex.commander.api.CreateOrModifyStageOperation;
import com.ralvibex.commander.api.CreateOrModifyStateDefinitionOperation;
import com.ralvibex.commander.api.CreateOrModifyStepOperation;
import com.ralvibex.commander.api.CreateOrModifyTaskOperation;
import com.ralvibex.commander.api.CreateOrModifyTierMapOperation;
import com.ralvibex.commander.api.CreateOrModifyTransitionDefinitionOperation;
import com.ralvibex.commander.api.CreateOrModifyUserOperation;
import com.ralvibex.commander.api.CreateOrModifyWorkflowDefinitionOperation;
import com.ralvibex.commander.api.CreateOrModifyWorkspaceOperation;
import com.ralvibex.commander.api.CreateOrModifyZoneOperation;
import com.ralvibex.commander.api.DatabaseValidator;
import com.ralvibex.commander.api.DeleteAclEntryOperation;
import com.ralvibex.commander.api.DeleteActualParameterOperation;
import com.ralvibex.commander.api.DeleteApplicationOperation;
import com.ralvibex.commander.api.DeleteApplicationTierOperation;
import com.ralvibex.commander.api.DeleteArtifactOperation;
import com.ralvibex.commander.api.DeleteArtifactVersionOperation;
import com.ralvibex.commander.api.DeleteComponentOperation;
import com.ralvibex.commander.api.DeleteCredentialOperation;
import com.ralvibex.commander.api.DeleteDirectoryProviderOperation;
import com.ralvibex.commander.api.DeleteEmailConfigOperation;
import com.ralvibex.commander.api.DeleteEmailNotifierOperation;
import com.ralvibex.commander.api.DeleteEnvironmentInventoryItemOperation;
import com.ralvibex.commander.api.DeleteEnvironmentOperation;
import com.ralvibex.commander.api.DeleteEnvironmentTemplateOperation;
import com.ralvibex.commander.api.DeleteEnvironmentTemplateTierMapOperation;
import com.ralvibex.commander.api.DeleteEnvironmentTemplateTierMappingOperation;
import com.ralvibex.commander.api.DeleteEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.DeleteEnvironmentTierOperation;
import com.ralvibex.commander.api.DeleteEventSubscriptionOperation;
import com.ralvibex.commander.api.DeleteFlowOperation;
import com.ralvibex.commander.api.DeleteFlowRuntimeOperation;
import com.ralvibex.commander.api.DeleteFlowStateOperation;
import com.ralvibex.commander.api.DeleteFlowTransitionOperation;
import com.ralvibex.commander.api.DeleteFormalParameterOperation;
import com.ralvibex.commander.api.DeleteGatewayOperation;
import com.ralvibex.commander.api.DeleteGroupOperation;
import com.ralvibex.commander.api.DeleteHookOperation;
import com.ralvibex.commander.api.DeleteJobOperation;
import com.ralvibex.commander.api.DeleteLicenseApiOperation;
import com.ralvibex.commander.api.DeleteNoteOperation;
import com.ralvibex.commander.api.DeleteObjectsOperation;
import com.ralvibex.commander.api.DeletePipelineOperation;
import com.ralvibex.commander.api.DeletePipelineRunOperation;
import com.ralvibex.commander.api.DeletePluginOperation;
import com.ralvibex.commander.api.DeleteProcedureOperation;
import com.ralvibex.commander.api.DeleteProcessDependencyOperation;
import com.ralvibex.commander.api.DeleteProcessOperation;
import com.ralvibex.commander.api.DeleteProcessStepOperation;
import com.ralvibex.commander.api.DeleteProjectOperation;
import com.ralvibex.commander.api.DeletePropertyOperation;
import com.ralvibex.commander.api.DeleteReleaseOperation;
import com.ralvibex.commander.api.DeleteRepositoryOperation;
import com.ralvibex.commander.api.DeleteResourceOperation;
import com.ralvibex.commander.api.DeleteResourcePoolOperation;
import com.ralvibex.commander.api.DeleteResourceTemplateOperation;
import com.ralvibex.commander.api.DeleteScheduleOperation;
import com.ralvibex.commander.api.DeleteSnapshotOperation;
import com.ralvibex.commander.api.DeleteStageOperation;
import com.ralvibex.commander.api.DeleteStateDefinitionOperation;
import com.ralvibex.commander.api.DeleteStepOperation;
import com.ralvibex.commander.api.DeleteTaskOperation;
import com.ralvibex.commander.api.DeleteTierMapOperation;
import com.ralvibex.commander.api.DeleteTierMappingOperation;
import com.ralvibex.commander.api.DeleteTransitionDefinitionOperation;
import com.ralvibex.commander.api.DeleteUserOperation;
import com.ralvibex.commander.api.DeleteWorkflowDefinitionOperation;
import com.ralvibex.commander.api.DeleteWorkflowOperation;
import com.ralvibex.commander.api.DeleteWorkspaceOperation;
import com.ralvibex.commander.api.DeleteZoneOperation;
import com.ralvibex.commander.api.DumpHeapOperation;
import com.ralvibex.commander.api.DumpStatisticsOperation;
import com.ralvibex.commander.api.EntityHelper;
import com.ralvibex.commander.api.EntityHelperImpl;
import com.ralvibex.commander.api.EvalDslOperation;
import com.ralvibex.commander.api.EvalScriptOperation;
import com.ralvibex.commander.api.EvictingListener;
import com.ralvibex.commander.api.ExpandStringOperation;
import com.ralvibex.commander.api.ExportOperation;
import com.ralvibex.commander.api.FindArtifactVersionsOperation;
import com.ralvibex.commander.api.FindJobStepsOperation;
import com.ralvibex.commander.api.FindObjectsOperation;
import com.ralvibex.commander.api.FindPropertiesOperation;
import com.ralvibex.commander.api.FinishCommandOperation;
import com.ralvibex.commander.api.GenerateDslOperation;
import com.ralvibex.commander.api.GetAccessOperation;
import com.ralvibex.commander.api.GetAclEntryOperation;
import com.ralvibex.commander.api.GetActualParameterOperation;
import com.ralvibex.commander.api.GetActualParametersOperation;
import com.ralvibex.commander.api.GetAdminLicenseOperation;
import com.ralvibex.commander.api.GetApplicationOperation;
import com.ralvibex.commander.api.GetApplicationTierOperation;
import com.ralvibex.commander.api.GetApplicationTiersInComponentOperation;
import com.ralvibex.commander.api.GetApplicationTiersOperation;
import com.ralvibex.commander.api.GetApplicationsOperation;
import com.ralvibex.commander.api.GetArtifactOperation;
import com.ralvibex.commander.api.GetArtifactVersionOperation;
import com.ralvibex.commander.api.GetArtifactVersionsOperation;
import com.ralvibex.commander.api.GetArtifactsOperation;
import com.ralvibex.commander.api.GetAvailableResourcesForEnvironmentOperation;
import com.ralvibex.commander.api.GetCertificatesOperation;
import com.ralvibex.commander.api.GetComponentOperation;
import com.ralvibex.commander.api.GetComponentsInApplicationTierOperation;
import com.ralvibex.commander.api.GetComponentsOperation;
import com.ralvibex.commander.api.GetCredentialOperation;
import com.ralvibex.commander.api.GetCredentialsOperation;
import com.ralvibex.commander.api.GetDatabaseConfigurationOperation;
import com.ralvibex.commander.api.GetDeployerApplicationOperation;
import com.ralvibex.commander.api.GetDeployerApplicationsOperation;
import com.ralvibex.commander.api.GetDeployerConfigurationOperation;
import com.ralvibex.commander.api.GetDeployerConfigurationsOperation;
import com.ralvibex.commander.api.GetDeploymentHistoryItemsOperation;
import com.ralvibex.commander.api.GetDirectoryProviderOperation;
import com.ralvibex.commander.api.GetDirectoryProvidersOperation;
import com.ralvibex.commander.api.GetEmailConfigOperation;
import com.ralvibex.commander.api.GetEmailConfigsOperation;
import com.ralvibex.commander.api.GetEmailNotifierOperation;
import com.ralvibex.commander.api.GetEmailNotifiersOperation;
import com.ralvibex.commander.api.GetEntityChangeDetailsOperation;
import com.ralvibex.commander.api.GetEntityChangeOperation;
import com.ralvibex.commander.api.GetEntityPathOperation;
import com.ralvibex.commander.api.GetEnvironmentApplicationsOperation;
import com.ralvibex.commander.api.GetEnvironmentInventoryItemOperation;
import com.ralvibex.commander.api.GetEnvironmentInventoryItemsOperation;
import com.ralvibex.commander.api.GetEnvironmentInventoryOperation;
import com.ralvibex.commander.api.GetEnvironmentOperation;
import com.ralvibex.commander.api.GetEnvironmentTemplateOperation;
import com.ralvibex.commander.api.GetEnvironmentTemplateTierMapsOperation;
import com.ralvibex.commander.api.GetEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.GetEnvironmentTemplateTiersOperation;
import com.ralvibex.commander.api.GetEnvironmentTemplatesOperation;
import com.ralvibex.commander.api.GetEnvironmentTierOperation;
import com.ralvibex.commander.api.GetEnvironmentTiersOperation;
import com.ralvibex.commander.api.GetEnvironmentsOperation;
import com.ralvibex.commander.api.GetEventSubscriptionOperation;
import com.ralvibex.commander.api.GetEventSubscriptionsOperation;
import com.ralvibex.commander.api.GetFlowOperation;
import com.ralvibex.commander.api.GetFlowRuntimeDetailsOperation;
import com.ralvibex.commander.api.GetFlowStateOperation;
import com.ralvibex.commander.api.GetFlowStatesOperation;
import com.ralvibex.commander.api.GetFlowTransitionOperation;
import com.ralvibex.commander.api.GetFlowTransitionsOperation;
import com.ralvibex.commander.api.GetFlowsOperation;
import com.ralvibex.commander.api.GetFormalParameterOperation;
import com.ralvibex.commander.api.GetFormalParameterOptionsOperation;
import com.ralvibex.commander.api.GetFormalParametersOperation;
import com.ralvibex.commander.api.GetFullCredentialOperation;
import com.ralvibex.commander.api.GetGatewayOperation;
import com.ralvibex.commander.api.GetGatewaysOperation;
import com.ralvibex.commander.api.GetGroupOperation;
import com.ralvibex.commander.api.GetGroupsOperation;
import com.ralvibex.commander.api.GetHookOperation;
import com.ralvibex.commander.api.GetHooksOperation;
import com.ralvibex.commander.api.GetJobDetailsOperation;
import com.ralvibex.commander.api.GetJobInfoOperation;
import com.ralvibex.commander.api.GetJobNotesOperation;
import com.ralvibex.commander.api.GetJobStatusOperation;
import com.ralvibex.commander.api.GetJobStepDetailsOperation;
import com.ralvibex.commander.api.GetJobStepStatusOperation;
import com.ralvibex.commander.api.GetJobSummariesOperation;
import com.ralvibex.commander.api.GetJobSummaryOperation;
import com.ralvibex.commander.api.GetJobsForScheduleOperation;
import com.ralvibex.commander.api.GetJobsOperation;
import com.ralvibex.commander.api.GetLicenseApiOperation;
import com.ralvibex.commander.api.GetLicenseUsageOperation;
import com.ralvibex.commander.api.GetLicensesApiOperation;
import com.ralvibex.commander.api.GetNoteOperation;
import com.ralvibex.commander.api.GetNotesOperation;
import com.ralvibex.commander.api.GetObjectsOperation;
import com.ralvibex.commander.api.GetPartialApplicationRevisionOperation;
import com.ralvibex.commander.api.GetPipelineOperation;
import com.ralvibex.commander.api.GetPipelineRuntimeDetailsOperation;
import com.ralvibex.commander.api.GetPipelineRuntimesOperation;
import com.ralvibex.commander.api.GetPipelineStageRuntimeDeployerTasksOperation;
import com.ralvibex.commander.api.GetPipelineStageRuntimeTasksOperation;
import com.ralvibex.commander.api.GetPipelinesOperation;
import com.ralvibex.commander.api.GetPluginOperation;
import com.ralvibex.commander.api.GetPluginsOperation;
import com.ralvibex.commander.api.GetProcedureOperation;
import com.ralvibex.commander.api.GetProceduresOperation;
import com.ralvibex.commander.api.GetProcessDependenciesOperation;
import com.ralvibex.commander.api.GetProcessOperation;
import com.ralvibex.commander.api.GetProcessStepOperation;
import com.ralvibex.commander.api.GetProcessStepsOperation;
import com.ralvibex.commander.api.GetProcessesOperation;
import com.ralvibex.commander.api.GetProjectOperation;
import com.ralvibex.commander.api.GetProjectsOperation;
import com.ralvibex.commander.api.GetPropertiesOperation;
import com.ralvibex.commander.api.GetPropertyOperation;
import com.ralvibex.commander.api.GetReleaseOperation;
import com.ralvibex.commander.api.GetReleasesOperation;
import com.ralvibex.commander.api.GetRepositoriesOperation;
import com.ralvibex.commander.api.GetRepositoryOperation;
import com.ralvibex.commander.api.GetResourceOperation;
import com.ralvibex.commander.api.GetResourcePoolOperation;
import com.ralvibex.commander.api.GetResourcePoolsInEnvironmentTierOperation;
import com.ralvibex.commander.api.GetResourcePoolsOperation;
import com.ralvibex.commander.api.GetResourceTemplateOperation;
import com.ralvibex.commander.api.GetResourceTemplatesInEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.GetResourceTemplatesOperation;
import com.ralvibex.commander.api.GetResourceUsageOperation;
import com.ralvibex.commander.api.GetResourcesInEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.GetResourcesInEnvironmentTierOperation;
import com.ralvibex.commander.api.GetResourcesInPoolOperation;
import com.ralvibex.commander.api.GetResourcesOperation;
import com.ralvibex.commander.api.GetRetrievedArtifactsOperation;
import com.ralvibex.commander.api.GetScheduleOperation;
import com.ralvibex.commander.api.GetSchedulesOperation;
import com.ralvibex.commander.api.GetServerInfoOperation;
import com.ralvibex.commander.api.GetServerStatusOperation;
import com.ralvibex.commander.api.GetSnapshotEnvironmentsOperation;
import com.ralvibex.commander.api.GetSnapshotOperation;
import com.ralvibex.commander.api.GetSnapshotsOperation;
import com.ralvibex.commander.api.GetStageOperation;
import com.ralvibex.commander.api.GetStagesOperation;
import com.ralvibex.commander.api.GetStateDefinitionOperation;
import com.ralvibex.commander.api.GetStateDefinitionsOperation;
import com.ralvibex.commander.api.GetStateOperation;
import com.ralvibex.commander.api.GetStatesOperation;
import com.ralvibex.commander.api.GetStepOperation;
import com.ralvibex.commander.api.GetStepsOperation;
import com.ralvibex.commander.api.GetTaskOperation;
import com.ralvibex.commander.api.GetTasksOperation;
import com.ralvibex.commander.api.GetTierMapsOperation;
import com.ralvibex.commander.api.GetTransitionDefinitionOperation;
import com.ralvibex.commander.api.GetTransitionDefinitionsOperation;
import com.ralvibex.commander.api.GetTransitionOperation;
import com.ralvibex.commander.api.GetTransitionsOperation;
import com.ralvibex.commander.api.GetUserOperation;
import com.ralvibex.commander.api.GetUsersOperation;
import com.ralvibex.commander.api.GetVersionsOperation;
import com.ralvibex.commander.api.GetWorkflowDefinitionOperation;
import com.ralvibex.commander.api.GetWorkflowDefinitionsOperation;
import com.ralvibex.commander.api.GetWorkflowOperation;
import com.ralvibex.commander.api.GetWorkflowsOperation;
import com.ralvibex.commander.api.GetWorkspaceOperation;
import com.ralvibex.commander.api.GetWorkspacesOperation;
import com.ralvibex.commander.api.GetZoneOperation;
import com.ralvibex.commander.api.GetZonesOperation;
import com.ralvibex.commander.api.GraphStateMachineOperation;
import com.ralvibex.commander.api.GroupMembershipOperation;
import com.ralvibex.commander.api.ImportLicenseDataApiOperation;
import com.ralvibex.commander.api.ImportOperation;
import com.ralvibex.commander.api.IncrementPropertyOperation;
import com.ralvibex.commander.api.InstallPluginOperation;
import com.ralvibex.commander.api.LogMessageOperation;
import com.ralvibex.commander.api.LogStatisticOperation;
import com.ralvibex.commander.api.LoginOperation;
import com.ralvibex.commander.api.LogoutOperation;
import com.ralvibex.commander.api.ModifyEnvTempTierResourceTempMappingOperation;
import com.ralvibex.commander.api.ModifyEnvTemplTierResourceTemplMappingOperation;
import com.ralvibex.commander.api.ModifyProjectFirstUsableRevisionOperation;
import com.ralvibex.commander.api.ModifyProjectSerializableOperation;
import com.ralvibex.commander.api.MoveDirectoryProviderOperation;
import com.ralvibex.commander.api.MoveJobsOperation;
import com.ralvibex.commander.api.MoveRepositoryOperation;
import com.ralvibex.commander.api.MoveStateDefinitionOperation;
import com.ralvibex.commander.api.MoveStepOperation;
import com.ralvibex.commander.api.MoveTransitionDefinitionOperation;
import com.ralvibex.commander.api.PauseSchedulerOperation;
import com.ralvibex.commander.api.PauseTransactionRetriesOperation;
import com.ralvibex.commander.api.PingResourceOperation;
import com.ralvibex.commander.api.PromotePluginOperation;
import com.ralvibex.commander.api.ProvisionEnvironmentOperation;
import com.ralvibex.commander.api.ProvisionResourcePoolOperation;
import com.ralvibex.commander.api.PruneChangeHistoryOperation;
import com.ralvibex.commander.api.ReleaseNamedLockOperation;
import com.ralvibex.commander.api.ReloadSetupScriptsOperation;
import com.ralvibex.commander.api.RemoveComponentFromApplicationTierOperation;
import com.ralvibex.commander.api.RemoveDeployerApplicationOperation;
import com.ralvibex.commander.api.RemoveDeployerConfigurationOperation;
import com.ralvibex.commander.api.RemoveResourceFromEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.RemoveResourceFromEnvironmentTierOperation;
import com.ralvibex.commander.api.RemoveResourcePoolFromEnvironmentTierOperation;
import com.ralvibex.commander.api.RemoveResourceTemplateFromEnvironmentTemplateTierOperation;
import com.ralvibex.commander.api.RemoveResourcesFromEnvironmentTierOperation;
import com.ralvibex.commander.api.RemoveResourcesFromPoolOperation;
import com.ralvibex.commander.api.RepropagateTrackedFlagOperation;
import com.ralvibex.commander.api.ResolveFileOperation;
import com.ralvibex.commander.api.ResolveRouteOperation;
import com.ralvibex.commander.api.RevertOperation;
import com.ralvibex.commander.api.RunFlowOperation;
import com.ralvibex.commander.api.RunPipelineOperation;
import com.ralvibex.commander.api.RunProcedureOperation;
import com.ralvibex.commander.api.RunProcessOperation;
import com.ralvibex.commander.api.RunWorkflowOperation;
import com.ralvibex.commander.api.SearchEntityChangeOperation;
import com.ralvibex.commander.api.SendEmailOperation;
import com.ralvibex.commander.api.SetDatabaseConfigurationOperation;
import com.ralvibex.commander.api.SetJobNameOperation;
import com.ralvibex.commander.api.SetLogLevelOperation;
import com.ralvibex.commander.api.SetPropertyOperation;
import com.ralvibex.commander.api.ShutdownServerOperation;
import com.ralvibex.commander.api.SignCertificateOperation;
import com.ralvibex.commander.api.StartReleaseOperation;
import com.ralvibex.commander.api.TearDownOperation;
import com.ralvibex.commander.api.TestDirectoryProviderOperation;
import com.ralvibex.commander.api.TransitionWorkflowOperation;
import com.ralvibex.commander.api.TunePerformanceOperation;
import com.ralvibex.commander.api.UninstallPluginOperation;
import com.ralvibex.commander.api.ValidateDatabaseOperation;
import com.ralvibex.commander.api.ValidateDeployerOperation;
import com.ralvibex.commander.api.ValidateFormalParametersOperation;
import com.ralvibex.commander.api.ValidateProjectTrackedFlagPropagationSerializableOperation;
import com.ralvibex.commander.dao.ReplaceListener;
import com.ralvibex.commander.export.ImportHelperImpl;
import com.ralvibex.commander.export.MergeActionImpl;
import com.ralvibex.export.CollectOrphansAction;
import com.ralvibex.export.CollectOrphansActionImpl;
import com.ralvibex.export.ImportHelper;
import com.ralvibex.export.MergeAction;
import com.ralvibex.operation.Operation;
import com.ralvibex.property.CloneDestinationLoader;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.QueryHelperImpl;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.query.SearchHelperImpl;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.EnableLazywired;
import com.ralvibex.util.Lazywired;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;

@Configuration
@EnableAspectJAutoProxy
@EnableClustered
@EnableLazywired
@Lazy
public class ApiConfiguration
{
    /**
     * Environment handle used only by reloadSetupScriptsOperation to read the HTTP and HTTPS port
     * settings; no other method touches it. It must be populated before that bean is first
     * requested, or both getProperty calls throw NullPointerException and the bean cannot be
     * created.
     */
    @Lazywired
    private Environment m_environment;

    /**
     * Like most operation beans below, this is a lazily created singleton: both names resolve to
     * one instance, built on the first request for either name and reused afterwards.
     */
    @Bean(name = { "abortAllJobsOperation", "abortAllJobsApiOperation" })
    public Operation<?, ?> abortAllJobsOperation()
    {
        return new AbortAllJobsOperation();
    }

    /**
     * Plain factory with no mode or flag set, so the instance keeps whatever defaults its class
     * constructs with. Either name reaches the same object.
     */
    @Bean(name = { "abortFlowRuntimeOperation", "abortFlowRuntimeApiOperation" })
    public Operation<?, ?> abortFlowRuntimeOperation()
    {
        return new AbortFlowRuntimeOperation();
    }

    /**
     * Job-level abort. The job-step abort that follows is a separate class and bean, so the two
     * never share an instance.
     */
    @Bean(name = { "abortJobOperation", "abortJobApiOperation" })
    public Operation<?, ?> abortJobOperation()
    {
        return new AbortJobOperation();
    }

    /**
     * Step-level abort, registered as abortJobStepOperation with abortJobStepApiOperation as its
     * alias; independent of the job-level bean above.
     */
    @Bean(name = { "abortJobStepOperation", "abortJobStepApiOperation" })
    public Operation<?, ?> abortJobStepOperation()
    {
        return new AbortJobStepOperation();
    }

    /**
     * Pipeline-run abort; it shares no object with the job abort beans, since each factory
     * constructs its own operation.
     */
    @Bean(name = { "abortPipelineRunOperation", "abortPipelineRunApiOperation" })
    public Operation<?, ?> abortPipelineRunOperation()
    {
        return new AbortPipelineRunOperation();
    }

    @Bean
    public Operation<?, ?> abortProcedureOperation()
    {
        return new AbortProcedureOperation();
    }

    /**
     * Counterpart of releaseNamedLockOperation further down; both are ordinary two-name singletons
     * with no mode set.
     */
    @Bean(name = { "acquireNamedLockOperation", "acquireNamedLockApiOperation" })
    public Operation<?, ?> acquireNamedLockOperation()
    {
        return new AcquireNamedLockOperation();
    }

    /**
     * Add side of the component-to-tier membership; removeComponentFromApplicationTierOperation is
     * a distinct class rather than this one switched by mode.
     */
    @Bean(name = { "addComponentToApplicationTierOperation", "addComponentToApplicationTierApiOperation" })
    public Operation<?, ?> addComponentToApplicationTierOperation()
    {
        return new AddComponentToApplicationTierOperation();
    }

    /**
     * One of two beans built from ArtifactVersionMembershipOperation. This one is given CREATE
     * while removeDependentsFromArtifactVersionOperation is given DELETE, so the mode is the only
     * thing that separates adding dependents from removing them.
     */
    @Bean(name = { "addDependentsToArtifactVersionOperation", "addDependentsToArtifactVersionApiOperation" })
    public Operation<?, ?> addDependentsToArtifactVersionOperation()
    {
        // A new object per bean definition: the add and remove beans each hold their own instance,
        // so the mode set here cannot reach the removal bean.
        Operation<?, ?> operation = new ArtifactVersionMembershipOperation();
        // Set before the object is handed back to Spring, so no caller can obtain this bean
        // without its mode already applied.
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Tier-level add for a resource pool; removeResourcePoolFromEnvironmentTierOperation is the
     * separate removal bean.
     */
    @Bean(name = { "addResourcePoolToEnvironmentTierOperation", "addResourcePoolToEnvironmentTierApiOperation" })
    public Operation<?, ?> addResourcePoolToEnvironmentTierOperation()
    {
        return new AddResourcePoolToEnvironmentTierOperation();
    }

    /**
     * Plural form for several resources at once; addResourceToEnvironmentTierOperation below is
     * the single-resource bean, and the two are independent classes.
     */
    @Bean(name = { "addResourcesToEnvironmentTierOperation", "addResourcesToEnvironmentTierApiOperation" })
    public Operation<?, ?> addResourcesToEnvironmentTierOperation()
    {
        return new AddResourcesToEnvironmentTierOperation();
    }

    /**
     * Pool membership add; removeResourcesFromPoolOperation is the matching removal bean with its
     * own class.
     */
    @Bean(name = { "addResourcesToPoolOperation", "addResourcesToPoolApiOperation" })
    public Operation<?, ?> addResourcesToPoolOperation()
    {
        return new AddResourcesToPoolOperation();
    }

    /**
     * Adds a resource template to an environment template tier. The bean that follows adds a plain
     * resource to the same kind of tier instead.
     */
    @Bean(name = { "addResourceTemplateToEnvironmentTemplateTierOperation", "addResourceTemplateToEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> addResourceTemplateToEnvironmentTemplateTierOperation()
    {
        return new AddResourceTemplateToEnvironmentTemplateTierOperation();
    }

    /**
     * Resource variant for environment template tiers, as opposed to the resource-template bean
     * just above; the removal counterpart is removeResourceFromEnvironmentTemplateTierOperation.
     */
    @Bean(name = { "addResourceToEnvironmentTemplateTierOperation", "addResourceToEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> addResourceToEnvironmentTemplateTierOperation()
    {
        return new AddResourceToEnvironmentTemplateTierOperation();
    }

    /**
     * Single-resource add for an environment tier, alongside the plural
     * addResourcesToEnvironmentTierOperation.
     */
    @Bean(name = { "addResourceToEnvironmentTierOperation", "addResourceToEnvironmentTierApiOperation" })
    public Operation<?, ?> addResourceToEnvironmentTierOperation()
    {
        return new AddResourceToEnvironmentTierOperation();
    }

    /**
     * GroupMembershipOperation in CREATE mode. removeUsersFromGroupOperation builds a second
     * instance in DELETE mode, so both group edits share one class and differ only in this
     * setting.
     */
    @Bean(name = { "addUsersToGroupOperation", "addUsersToGroupApiOperation" })
    public Operation<?, ?> addUsersToGroupOperation()
    {
        Operation<?, ?> operation = new GroupMembershipOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Attach side of AttachOrDetachCredentialOperation, marked CREATE; detachCredentialOperation
     * builds its own instance marked DELETE.
     */
    @Bean(name = { "attachCredentialOperation", "attachCredentialApiOperation" })
    public Operation<?, ?> attachCredentialOperation()
    {
        Operation<?, ?> operation = new AttachOrDetachCredentialOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * AttachParameterOperation serves both attach and detach. This bean is the CREATE instance and
     * detachParameterOperation is the DELETE one.
     */
    @Bean(name = { "attachParameterOperation", "attachParameterApiOperation" })
    public Operation<?, ?> attachParameterOperation()
    {
        Operation<?, ?> operation = new AttachParameterOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Named only backgroundDeleteOperation, after the method, with no alias and no mode set.
     */
    @Bean
    public Operation<?, ?> backgroundDeleteOperation()
    {
        return new BackgroundDeleteOperation();
    }

    /**
     * Same class as restoreAclInheritanceOperation. This instance is set to inheriting false and
     * the restore bean to true, so that flag alone decides whether inheritance is broken or
     * restored.
     */
    @Bean(name = { "breakAclInheritanceOperation", "breakAclInheritanceApiOperation" })
    public Operation<?, ?> breakAclInheritanceOperation()
    {
        // Kept as the concrete type so setInheriting can be called on it; the object is handed to
        // Spring as Operation<?, ?> only after the flag is set.
        BreakOrRestoreAclInheritanceOperation operation = new BreakOrRestoreAclInheritanceOperation();
        operation.setInheriting(false);
        return operation;
    }

    /**
     * Ownership change: a two-name singleton with no mode, built on first request.
     */
    @Bean(name = { "changeOwnerOperation", "changeOwnerApiOperation" })
    public Operation<?, ?> changeOwnerOperation()
    {
        return new ChangeOwnerOperation();
    }

    /**
     * Access check bean. getAccessOperation in the get section is a separate class with its own
     * names.
     */
    @Bean(name = { "checkAccessOperation", "checkAccessApiOperation" })
    public Operation<?, ?> checkAccessOperation()
    {
        return new CheckAccessOperation();
    }

    /**
     * Plain singleton with two names; nothing beyond construction happens in the factory.
     */
    @Bean(name = { "clearAgentStateOperation", "clearAgentStateApiOperation" })
    public Operation<?, ?> clearAgentStateOperation()
    {
        return new ClearAgentStateOperation();
    }

    /**
     * Prototype scope: every lookup or injection creates a fresh CloneDestinationLoaderImpl, so
     * state held by one loader never carries over to the next. Spring does not run destruction
     * callbacks on prototypes, so any cleanup is left to the code that received the object.
     */
    @Bean
    @Scope("prototype")
    public CloneDestinationLoader cloneDestinationLoader()
    {
        return new CloneDestinationLoaderImpl();
    }

    /**
     * The clone operation itself is a singleton, unlike the prototype loader above, and one
     * instance is shared by all lookups.
     */
    @Bean(name = { "cloneOperation", "cloneApiOperation" })
    public Operation<?, ?> cloneOperation()
    {
        return new CloneOperation();
    }

    /**
     * Prototype, so each request yields a new CollectOrphansActionImpl. The declared return type
     * is the CollectOrphansAction interface, which is the type Spring matches when injecting by
     * type.
     */
    @Bean
    @Scope("prototype")
    public CollectOrphansAction collectOrphansAction()
    {
        return new CollectOrphansActionImpl();
    }

    /**
     * First of a run of complete* beans, each a plain singleton under a name and its
     * ...ApiOperation alias.
     */
    @Bean(name = { "completeFlowRuntimeStateOperation", "completeFlowRuntimeStateApiOperation" })
    public Operation<?, ?> completeFlowRuntimeStateOperation()
    {
        return new CompleteFlowRuntimeStateOperation();
    }

    /**
     * Job completion; completeJobStepOperation is its own class and bean.
     */
    @Bean(name = { "completeJobOperation", "completeJobApiOperation" })
    public Operation<?, ?> completeJobOperation()
    {
        return new CompleteJobOperation();
    }

    /**
     * Step-level completion, with an instance separate from the job-level bean above.
     */
    @Bean(name = { "completeJobStepOperation", "completeJobStepApiOperation" })
    public Operation<?, ?> completeJobStepOperation()
    {
        return new CompleteJobStepOperation();
    }

    /**
     * Manual-task completion; no mode or flag is set.
     */
    @Bean(name = { "completeManualTaskOperation", "completeManualTaskApiOperation" })
    public Operation<?, ?> completeManualTaskOperation()
    {
        return new CompleteManualTaskOperation();
    }

    /**
     * Release completion; startReleaseOperation, near the end of the non-get beans, is the
     * separate start counterpart.
     */
    @Bean(name = { "completeReleaseOperation", "completeReleaseApiOperation" })
    public Operation<?, ?> completeReleaseOperation()
    {
        return new CompleteReleaseOperation();
    }

    /**
     * Workflow completion. runWorkflowOperation and transitionWorkflowOperation are other,
     * independent workflow beans.
     */
    @Bean(name = { "completeWorkflowOperation", "completeWorkflowApiOperation" })
    public Operation<?, ?> completeWorkflowOperation()
    {
        return new CompleteWorkflowOperation();
    }

    /**
     * This is the only bean built from CopyComponentOperation, and it is marked UPDATE rather than
     * CREATE. Wherever the operation consults its mode, it therefore sees an update.
     */
    @Bean(name = { "copyComponentOperation", "copyComponentApiOperation" })
    public Operation<?, ?> copyComponentOperation()
    {
        Operation<?, ?> operation = new CopyComponentOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Count query; no mode is set, so the class default applies.
     */
    @Bean(name = { "countObjectsOperation", "countObjectsApiOperation" })
    public Operation<?, ?> countObjectsOperation()
    {
        return new CountObjectsOperation();
    }

    /**
     * First of the create beans. Each builds a CreateOrModify class and marks it CREATE, while a
     * matching modify bean later builds a second instance of the same class marked UPDATE. Here
     * the pair is createAclEntryOperation and modifyAclEntryOperation.
     */
    @Bean(name = { "createAclEntryOperation", "createAclEntryApiOperation" })
    public Operation<?, ?> createAclEntryOperation()
    {
        // A fresh object per bean definition, so the CREATE setting stays with this bean and the
        // UPDATE setting stays with modifyAclEntryOperation.
        Operation<?, ?> operation = new CreateOrModifyAclEntryOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * CREATE instance of CreateOrModifyActualParameterOperation; modifyActualParameterOperation
     * holds the UPDATE instance.
     */
    @Bean(name = { "createActualParameterOperation", "createActualParameterApiOperation" })
    public Operation<?, ?> createActualParameterOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyActualParameterOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * CREATE instance for applications; the UPDATE twin is modifyApplicationOperation.
     */
    @Bean(name = { "createApplicationOperation", "createApplicationApiOperation" })
    public Operation<?, ?> createApplicationOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyApplicationOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Application tier create; modifyApplicationTierOperation is the same class in UPDATE mode.
     */
    @Bean(name = { "createApplicationTierOperation", "createApplicationTierApiOperation" })
    public Operation<?, ?> createApplicationTierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyApplicationTierOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Artifact create; modifyArtifactOperation wraps a separate instance of the same class.
     */
    @Bean(name = { "createArtifactOperation", "createArtifactApiOperation" })
    public Operation<?, ?> createArtifactOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyArtifactOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Artifact version create, paired with modifyArtifactVersionOperation. Dependents are handled
     * by the ArtifactVersionMembershipOperation beans instead.
     */
    @Bean(name = { "createArtifactVersionOperation", "createArtifactVersionApiOperation" })
    public Operation<?, ?> createArtifactVersionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyArtifactVersionOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Component create; modifyComponentOperation is the UPDATE twin and copyComponentOperation is
     * a different class.
     */
    @Bean(name = { "createComponentOperation", "createComponentApiOperation" })
    public Operation<?, ?> createComponentOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyComponentOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Credential create; attach and detach are handled by AttachOrDetachCredentialOperation, not
     * by this class.
     */
    @Bean(name = { "createCredentialOperation", "createCredentialApiOperation" })
    public Operation<?, ?> createCredentialOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyCredentialOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Deployer application create, paired with modifyDeployerApplicationOperation; removal uses
     * RemoveDeployerApplicationOperation rather than a DELETE mode.
     */
    @Bean(name = { "createDeployerApplicationOperation", "createDeployerApplicationApiOperation" })
    public Operation<?, ?> createDeployerApplicationOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDeployerApplicationOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Deployer configuration create; removal goes through removeDeployerConfigurationOperation, a
     * separate class.
     */
    @Bean(name = { "createDeployerConfigurationOperation", "createDeployerConfigurationApiOperation" })
    public Operation<?, ?> createDeployerConfigurationOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDeployerConfigurationOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Deployer create, paired with modifyDeployerOperation in UPDATE mode.
     */
    @Bean(name = { "createDeployerOperation", "createDeployerApiOperation" })
    public Operation<?, ?> createDeployerOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDeployerOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Directory provider create. The modify, move, test and delete beans for providers are each
     * separate definitions.
     */
    @Bean(name = { "createDirectoryProviderOperation", "createDirectoryProviderApiOperation" })
    public Operation<?, ?> createDirectoryProviderOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDirectoryProviderOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Email config create; modifyEmailConfigOperation holds the UPDATE instance.
     */
    @Bean(name = { "createEmailConfigOperation", "createEmailConfigApiOperation" })
    public Operation<?, ?> createEmailConfigOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEmailConfigOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Email notifier create, paired with modifyEmailNotifierOperation.
     */
    @Bean(name = { "createEmailNotifierOperation", "createEmailNotifierApiOperation" })
    public Operation<?, ?> createEmailNotifierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEmailNotifierOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Environment inventory item create; the same class is reused in UPDATE mode by
     * modifyEnvironmentInventoryItemOperation.
     */
    @Bean(name = { "createEnvironmentInventoryItemOperation", "createEnvironmentInventoryItemApiOperation" })
    public Operation<?, ?> createEnvironmentInventoryItemOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentInventoryItemOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Environment create; provisioning is a different bean, provisionEnvironmentOperation.
     */
    @Bean(name = { "createEnvironmentOperation", "createEnvironmentApiOperation" })
    public Operation<?, ?> createEnvironmentOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Environment template create, paired with modifyEnvironmentTemplateOperation.
     */
    @Bean(name = { "createEnvironmentTemplateOperation", "createEnvironmentTemplateApiOperation" })
    public Operation<?, ?> createEnvironmentTemplateOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTemplateOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Template tier map create. Deletion is split between
     * deleteEnvironmentTemplateTierMapOperation and deleteEnvironmentTemplateTierMappingOperation,
     * which are distinct classes.
     */
    @Bean(name = { "createEnvironmentTemplateTierMapOperation", "createEnvironmentTemplateTierMapApiOperation" })
    public Operation<?, ?> createEnvironmentTemplateTierMapOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTemplateTierMapOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Environment template tier create; modifyEnvironmentTemplateTierOperation is the UPDATE twin.
     */
    @Bean(name = { "createEnvironmentTemplateTierOperation", "createEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> createEnvironmentTemplateTierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTemplateTierOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Environment tier create, paired with modifyEnvironmentTierOperation.
     */
    @Bean(name = { "createEnvironmentTierOperation", "createEnvironmentTierApiOperation" })
    public Operation<?, ?> createEnvironmentTierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTierOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Event subscription create; the modify bean reuses the class with UPDATE.
     */
    @Bean(name = { "createEventSubscriptionOperation", "createEventSubscriptionApiOperation" })
    public Operation<?, ?> createEventSubscriptionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEventSubscriptionOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Flow create, paired with modifyFlowOperation; running and aborting flows are handled by
     * other classes.
     */
    @Bean(name = { "createFlowOperation", "createFlowApiOperation" })
    public Operation<?, ?> createFlowOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFlowOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Flow state create; modifyFlowStateOperation is the UPDATE twin.
     */
    @Bean(name = { "createFlowStateOperation", "createFlowStateApiOperation" })
    public Operation<?, ?> createFlowStateOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFlowStateOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Flow transition create, paired with modifyFlowTransitionOperation.
     */
    @Bean(name = { "createFlowTransitionOperation", "createFlowTransitionApiOperation" })
    public Operation<?, ?> createFlowTransitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFlowTransitionOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Formal parameter create; modifyFormalParameterOperation reuses the class, and
     * validateFormalParametersOperation is unrelated to either.
     */
    @Bean(name = { "createFormalParameterOperation", "createFormalParameterApiOperation" })
    public Operation<?, ?> createFormalParameterOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFormalParameterOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Gateway create, paired with modifyGatewayOperation.
     */
    @Bean(name = { "createGatewayOperation", "createGatewayApiOperation" })
    public Operation<?, ?> createGatewayOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyGatewayOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Group create. Membership changes use GroupMembershipOperation rather than this class.
     */
    @Bean(name = { "createGroupOperation", "createGroupApiOperation" })
    public Operation<?, ?> createGroupOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyGroupOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Hook create; modifyHookOperation is the UPDATE twin.
     */
    @Bean(name = { "createHookOperation", "createHookApiOperation" })
    public Operation<?, ?> createHookOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyHookOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Job create, paired with modifyJobOperation; setJobNameOperation at the end is a separate
     * class.
     */
    @Bean(name = { "createJobOperation", "createJobApiOperation" })
    public Operation<?, ?> createJobOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyJobOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Job step create; modifyJobStepOperation holds the UPDATE instance.
     */
    @Bean(name = { "createJobStepOperation", "createJobStepApiOperation" })
    public Operation<?, ?> createJobStepOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyJobStepOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Note create, paired with modifyNoteOperation.
     */
    @Bean(name = { "createNoteOperation", "createNoteApiOperation" })
    public Operation<?, ?> createNoteOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyNoteOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Pipeline create; runPipelineOperation and the pipeline-run beans are independent of it.
     */
    @Bean(name = { "createPipelineOperation", "createPipelineApiOperation" })
    public Operation<?, ?> createPipelineOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyPipelineOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Plugin create; install, uninstall, promote and delete are each separate beans.
     */
    @Bean(name = { "createPluginOperation", "createPluginApiOperation" })
    public Operation<?, ?> createPluginOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyPluginOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Procedure create, paired with modifyProcedureOperation.
     */
    @Bean(name = { "createProcedureOperation", "createProcedureApiOperation" })
    public Operation<?, ?> createProcedureOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcedureOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Process dependency create; modifyProcessDependencyOperation reuses the class in UPDATE mode.
     */
    @Bean(name = { "createProcessDependencyOperation", "createProcessDependencyApiOperation" })
    public Operation<?, ?> createProcessDependencyOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcessDependencyOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Process create, paired with modifyProcessOperation.
     */
    @Bean(name = { "createProcessOperation", "createProcessApiOperation" })
    public Operation<?, ?> createProcessOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcessOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Process step create; modifyProcessStepOperation is the UPDATE twin.
     */
    @Bean(name = { "createProcessStepOperation", "createProcessStepApiOperation" })
    public Operation<?, ?> createProcessStepOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcessStepOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Project create. Besides modifyProjectOperation, two single-name beans modify project
     * settings through their own classes.
     */
    @Bean(name = { "createProjectOperation", "createProjectApiOperation" })
    public Operation<?, ?> createProjectOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProjectOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Property create; setPropertyOperation and incrementPropertyOperation are other classes and
     * set no mode.
     */
    @Bean(name = { "createPropertyOperation", "createPropertyApiOperation" })
    public Operation<?, ?> createPropertyOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyPropertyOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Release create, paired with modifyReleaseOperation.
     */
    @Bean(name = { "createReleaseOperation", "createReleaseApiOperation" })
    public Operation<?, ?> createReleaseOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyReleaseOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Repository create; moveRepositoryOperation is separate.
     */
    @Bean(name = { "createRepositoryOperation", "createRepositoryApiOperation" })
    public Operation<?, ?> createRepositoryOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyRepositoryOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Resource create, paired with modifyResourceOperation.
     */
    @Bean(name = { "createResourceOperation", "createResourceApiOperation" })
    public Operation<?, ?> createResourceOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyResourceOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Resource pool create; provisioning uses provisionResourcePoolOperation.
     */
    @Bean(name = { "createResourcePoolOperation", "createResourcePoolApiOperation" })
    public Operation<?, ?> createResourcePoolOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyResourcePoolOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Resource template create, paired with modifyResourceTemplateOperation.
     */
    @Bean(name = { "createResourceTemplateOperation", "createResourceTemplateApiOperation" })
    public Operation<?, ?> createResourceTemplateOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyResourceTemplateOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Schedule create; modifyScheduleOperation is the UPDATE twin.
     */
    @Bean(name = { "createScheduleOperation", "createScheduleApiOperation" })
    public Operation<?, ?> createScheduleOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyScheduleOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Snapshot create, paired with modifySnapshotOperation.
     */
    @Bean(name = { "createSnapshotOperation", "createSnapshotApiOperation" })
    public Operation<?, ?> createSnapshotOperation()
    {
        Operation<?, ?> operation = new CreateOrModifySnapshotOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Stage create; modifyStageOperation reuses the class.
     */
    @Bean(name = { "createStageOperation", "createStageApiOperation" })
    public Operation<?, ?> createStageOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyStageOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * State definition create, paired with modifyStateDefinitionOperation.
     */
    @Bean(name = { "createStateDefinitionOperation", "createStateDefinitionApiOperation" })
    public Operation<?, ?> createStateDefinitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyStateDefinitionOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Step create; moveStepOperation is a separate class.
     */
    @Bean(name = { "createStepOperation", "createStepApiOperation" })
    public Operation<?, ?> createStepOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyStepOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Task create, paired with modifyTaskOperation.
     */
    @Bean(name = { "createTaskOperation", "createTaskApiOperation" })
    public Operation<?, ?> createTaskOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyTaskOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Tier map create. deleteTierMapOperation and deleteTierMappingOperation are distinct removal
     * beans.
     */
    @Bean(name = { "createTierMapOperation", "createTierMapApiOperation" })
    public Operation<?, ?> createTierMapOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyTierMapOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Transition definition create, paired with modifyTransitionDefinitionOperation.
     */
    @Bean(name = { "createTransitionDefinitionOperation", "createTransitionDefinitionApiOperation" })
    public Operation<?, ?> createTransitionDefinitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyTransitionDefinitionOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * User create; modifyUserOperation holds the UPDATE instance.
     */
    @Bean(name = { "createUserOperation", "createUserApiOperation" })
    public Operation<?, ?> createUserOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyUserOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Workflow definition create, paired with modifyWorkflowDefinitionOperation.
     */
    @Bean(name = { "createWorkflowDefinitionOperation", "createWorkflowDefinitionApiOperation" })
    public Operation<?, ?> createWorkflowDefinitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyWorkflowDefinitionOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Workspace create; modifyWorkspaceOperation is the UPDATE twin.
     */
    @Bean(name = { "createWorkspaceOperation", "createWorkspaceApiOperation" })
    public Operation<?, ?> createWorkspaceOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyWorkspaceOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Zone create, the last of the CREATE-mode CreateOrModify beans; modifyZoneOperation pairs
     * with it.
     */
    @Bean(name = { "createZoneOperation", "createZoneApiOperation" })
    public Operation<?, ?> createZoneOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyZoneOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    @Bean
    public DatabaseValidator databaseValidator()
    {
        return new DatabaseValidator();
    }

    /**
     * Deletion is its own class rather than a mode of CreateOrModifyAclEntryOperation, and no mode
     * is set. Most delete beans that follow work the same way.
     */
    @Bean(name = { "deleteAclEntryOperation", "deleteAclEntryApiOperation" })
    public Operation<?, ?> deleteAclEntryOperation()
    {
        return new DeleteAclEntryOperation();
    }

    /**
     * Actual parameter delete; the create and modify beans do not share this instance.
     */
    @Bean(name = { "deleteActualParameterOperation", "deleteActualParameterApiOperation" })
    public Operation<?, ?> deleteActualParameterOperation()
    {
        return new DeleteActualParameterOperation();
    }

    /**
     * Application delete, a plain two-name singleton.
     */
    @Bean(name = { "deleteApplicationOperation", "deleteApplicationApiOperation" })
    public Operation<?, ?> deleteApplicationOperation()
    {
        return new DeleteApplicationOperation();
    }

    /**
     * Application tier delete; removing components from a tier is a different bean.
     */
    @Bean(name = { "deleteApplicationTierOperation", "deleteApplicationTierApiOperation" })
    public Operation<?, ?> deleteApplicationTierOperation()
    {
        return new DeleteApplicationTierOperation();
    }

    /**
     * Artifact delete; artifact versions have their own delete bean next.
     */
    @Bean(name = { "deleteArtifactOperation", "deleteArtifactApiOperation" })
    public Operation<?, ?> deleteArtifactOperation()
    {
        return new DeleteArtifactOperation();
    }

    /**
     * Artifact version delete, separate from removing its dependents.
     */
    @Bean(name = { "deleteArtifactVersionOperation", "deleteArtifactVersionApiOperation" })
    public Operation<?, ?> deleteArtifactVersionOperation()
    {
        return new DeleteArtifactVersionOperation();
    }

    /**
     * Component delete, with no mode set.
     */
    @Bean(name = { "deleteComponentOperation", "deleteComponentApiOperation" })
    public Operation<?, ?> deleteComponentOperation()
    {
        return new DeleteComponentOperation();
    }

    /**
     * Credential delete; detaching a credential uses detachCredentialOperation instead.
     */
    @Bean(name = { "deleteCredentialOperation", "deleteCredentialApiOperation" })
    public Operation<?, ?> deleteCredentialOperation()
    {
        return new DeleteCredentialOperation();
    }

    /**
     * Directory provider delete.
     */
    @Bean(name = { "deleteDirectoryProviderOperation", "deleteDirectoryProviderApiOperation" })
    public Operation<?, ?> deleteDirectoryProviderOperation()
    {
        return new DeleteDirectoryProviderOperation();
    }

    /**
     * Email config delete.
     */
    @Bean(name = { "deleteEmailConfigOperation", "deleteEmailConfigApiOperation" })
    public Operation<?, ?> deleteEmailConfigOperation()
    {
        return new DeleteEmailConfigOperation();
    }

    /**
     * Email notifier delete.
     */
    @Bean(name = { "deleteEmailNotifierOperation", "deleteEmailNotifierApiOperation" })
    public Operation<?, ?> deleteEmailNotifierOperation()
    {
        return new DeleteEmailNotifierOperation();
    }

    /**
     * Environment inventory item delete.
     */
    @Bean(name = { "deleteEnvironmentInventoryItemOperation", "deleteEnvironmentInventoryItemApiOperation" })
    public Operation<?, ?> deleteEnvironmentInventoryItemOperation()
    {
        return new DeleteEnvironmentInventoryItemOperation();
    }

    /**
     * Environment delete, independent of tearDownOperation.
     */
    @Bean(name = { "deleteEnvironmentOperation", "deleteEnvironmentApiOperation" })
    public Operation<?, ?> deleteEnvironmentOperation()
    {
        return new DeleteEnvironmentOperation();
    }

    /**
     * Environment template delete.
     */
    @Bean(name = { "deleteEnvironmentTemplateOperation", "deleteEnvironmentTemplateApiOperation" })
    public Operation<?, ?> deleteEnvironmentTemplateOperation()
    {
        return new DeleteEnvironmentTemplateOperation();
    }

    /**
     * Deletes an environment template tier map. The bean after it uses a different class,
     * DeleteEnvironmentTemplateTierMappingOperation, so the two names are not interchangeable.
     */
    @Bean(name = { "deleteEnvironmentTemplateTierMapOperation", "deleteEnvironmentTemplateTierMapApiOperation" })
    public Operation<?, ?> deleteEnvironmentTemplateTierMapOperation()
    {
        return new DeleteEnvironmentTemplateTierMapOperation();
    }

    /**
     * Mapping variant, distinct from the tier-map bean just above.
     */
    @Bean(name = { "deleteEnvironmentTemplateTierMappingOperation", "deleteEnvironmentTemplateTierMappingApiOperation" })
    public Operation<?, ?> deleteEnvironmentTemplateTierMappingOperation()
    {
        return new DeleteEnvironmentTemplateTierMappingOperation();
    }

    /**
     * Environment template tier delete.
     */
    @Bean(name = { "deleteEnvironmentTemplateTierOperation", "deleteEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> deleteEnvironmentTemplateTierOperation()
    {
        return new DeleteEnvironmentTemplateTierOperation();
    }

    /**
     * Environment tier delete.
     */
    @Bean(name = { "deleteEnvironmentTierOperation", "deleteEnvironmentTierApiOperation" })
    public Operation<?, ?> deleteEnvironmentTierOperation()
    {
        return new DeleteEnvironmentTierOperation();
    }

    /**
     * Event subscription delete.
     */
    @Bean(name = { "deleteEventSubscriptionOperation", "deleteEventSubscriptionApiOperation" })
    public Operation<?, ?> deleteEventSubscriptionOperation()
    {
        return new DeleteEventSubscriptionOperation();
    }

    /**
     * Flow delete; flow runtimes are removed by the next bean.
     */
    @Bean(name = { "deleteFlowOperation", "deleteFlowApiOperation" })
    public Operation<?, ?> deleteFlowOperation()
    {
        return new DeleteFlowOperation();
    }

    /**
     * Flow runtime delete, separate from deleting the flow definition.
     */
    @Bean(name = { "deleteFlowRuntimeOperation", "deleteFlowRuntimeApiOperation" })
    public Operation<?, ?> deleteFlowRuntimeOperation()
    {
        return new DeleteFlowRuntimeOperation();
    }

    /**
     * Flow state delete.
     */
    @Bean(name = { "deleteFlowStateOperation", "deleteFlowStateApiOperation" })
    public Operation<?, ?> deleteFlowStateOperation()
    {
        return new DeleteFlowStateOperation();
    }

    /**
     * Flow transition delete.
     */
    @Bean(name = { "deleteFlowTransitionOperation", "deleteFlowTransitionApiOperation" })
    public Operation<?, ?> deleteFlowTransitionOperation()
    {
        return new DeleteFlowTransitionOperation();
    }

    /**
     * Formal parameter delete; detaching a parameter is done by detachParameterOperation.
     */
    @Bean(name = { "deleteFormalParameterOperation", "deleteFormalParameterApiOperation" })
    public Operation<?, ?> deleteFormalParameterOperation()
    {
        return new DeleteFormalParameterOperation();
    }

    /**
     * Gateway delete.
     */
    @Bean(name = { "deleteGatewayOperation", "deleteGatewayApiOperation" })
    public Operation<?, ?> deleteGatewayOperation()
    {
        return new DeleteGatewayOperation();
    }

    /**
     * Group delete; removing members uses removeUsersFromGroupOperation.
     */
    @Bean(name = { "deleteGroupOperation", "deleteGroupApiOperation" })
    public Operation<?, ?> deleteGroupOperation()
    {
        return new DeleteGroupOperation();
    }

    /**
     * Hook delete.
     */
    @Bean(name = { "deleteHookOperation", "deleteHookApiOperation" })
    public Operation<?, ?> deleteHookOperation()
    {
        return new DeleteHookOperation();
    }

    /**
     * Job delete; moving jobs is moveJobsOperation.
     */
    @Bean(name = { "deleteJobOperation", "deleteJobApiOperation" })
    public Operation<?, ?> deleteJobOperation()
    {
        return new DeleteJobOperation();
    }

    /**
     * The bean names use the short form while the class is DeleteLicenseApiOperation; either name
     * returns this one instance.
     */
    @Bean(name = { "deleteLicenseOperation", "deleteLicenseApiOperation" })
    public Operation<?, ?> deleteLicenseOperation()
    {
        return new DeleteLicenseApiOperation();
    }

    /**
     * Note delete.
     */
    @Bean(name = { "deleteNoteOperation", "deleteNoteApiOperation" })
    public Operation<?, ?> deleteNoteOperation()
    {
        return new DeleteNoteOperation();
    }

    /**
     * Bulk object delete, separate from the per-type delete beans.
     */
    @Bean(name = { "deleteObjectsOperation", "deleteObjectsApiOperation" })
    public Operation<?, ?> deleteObjectsOperation()
    {
        return new DeleteObjectsOperation();
    }

    /**
     * Pipeline delete; pipeline runs have their own delete bean next.
     */
    @Bean(name = { "deletePipelineOperation", "deletePipelineApiOperation" })
    public Operation<?, ?> deletePipelineOperation()
    {
        return new DeletePipelineOperation();
    }

    /**
     * Pipeline run delete.
     */
    @Bean(name = { "deletePipelineRunOperation", "deletePipelineRunApiOperation" })
    public Operation<?, ?> deletePipelineRunOperation()
    {
        return new DeletePipelineRunOperation();
    }

    /**
     * Unlike the surrounding delete beans, this one also sets a mode: DeletePluginOperation is
     * marked DELETE, as is uninstallPluginOperation later.
     */
    @Bean(name = { "deletePluginOperation", "deletePluginApiOperation" })
    public Operation<?, ?> deletePluginOperation()
    {
        Operation<?, ?> operation = new DeletePluginOperation();
        operation.setMode(CrudMode.DELETE);
        return operation;
    }

    /**
     * Procedure delete.
     */
    @Bean(name = { "deleteProcedureOperation", "deleteProcedureApiOperation" })
    public Operation<?, ?> deleteProcedureOperation()
    {
        return new DeleteProcedureOperation();
    }

    /**
     * Process dependency delete.
     */
    @Bean(name = { "deleteProcessDependencyOperation", "deleteProcessDependencyApiOperation" })
    public Operation<?, ?> deleteProcessDependencyOperation()
    {
        return new DeleteProcessDependencyOperation();
    }

    /**
     * Process delete.
     */
    @Bean(name = { "deleteProcessOperation", "deleteProcessApiOperation" })
    public Operation<?, ?> deleteProcessOperation()
    {
        return new DeleteProcessOperation();
    }

    /**
     * Process step delete.
     */
    @Bean(name = { "deleteProcessStepOperation", "deleteProcessStepApiOperation" })
    public Operation<?, ?> deleteProcessStepOperation()
    {
        return new DeleteProcessStepOperation();
    }

    /**
     * Project delete.
     */
    @Bean(name = { "deleteProjectOperation", "deleteProjectApiOperation" })
    public Operation<?, ?> deleteProjectOperation()
    {
        return new DeleteProjectOperation();
    }

    /**
     * Property delete.
     */
    @Bean(name = { "deletePropertyOperation", "deletePropertyApiOperation" })
    public Operation<?, ?> deletePropertyOperation()
    {
        return new DeletePropertyOperation();
    }

    /**
     * Release delete.
     */
    @Bean(name = { "deleteReleaseOperation", "deleteReleaseApiOperation" })
    public Operation<?, ?> deleteReleaseOperation()
    {
        return new DeleteReleaseOperation();
    }

    /**
     * Repository delete.
     */
    @Bean(name = { "deleteRepositoryOperation", "deleteRepositoryApiOperation" })
    public Operation<?, ?> deleteRepositoryOperation()
    {
        return new DeleteRepositoryOperation();
    }

    /**
     * Resource delete; removing a resource from a pool or tier uses other beans.
     */
    @Bean(name = { "deleteResourceOperation", "deleteResourceApiOperation" })
    public Operation<?, ?> deleteResourceOperation()
    {
        return new DeleteResourceOperation();
    }

    /**
     * Resource pool delete.
     */
    @Bean(name = { "deleteResourcePoolOperation", "deleteResourcePoolApiOperation" })
    public Operation<?, ?> deleteResourcePoolOperation()
    {
        return new DeleteResourcePoolOperation();
    }

    /**
     * Resource template delete.
     */
    @Bean(name = { "deleteResourceTemplateOperation", "deleteResourceTemplateApiOperation" })
    public Operation<?, ?> deleteResourceTemplateOperation()
    {
        return new DeleteResourceTemplateOperation();
    }

    /**
     * Schedule delete.
     */
    @Bean(name = { "deleteScheduleOperation", "deleteScheduleApiOperation" })
    public Operation<?, ?> deleteScheduleOperation()
    {
        return new DeleteScheduleOperation();
    }

    /**
     * Snapshot delete.
     */
    @Bean(name = { "deleteSnapshotOperation", "deleteSnapshotApiOperation" })
    public Operation<?, ?> deleteSnapshotOperation()
    {
        return new DeleteSnapshotOperation();
    }

    /**
     * Stage delete.
     */
    @Bean(name = { "deleteStageOperation", "deleteStageApiOperation" })
    public Operation<?, ?> deleteStageOperation()
    {
        return new DeleteStageOperation();
    }

    /**
     * State definition delete.
     */
    @Bean(name = { "deleteStateDefinitionOperation", "deleteStateDefinitionApiOperation" })
    public Operation<?, ?> deleteStateDefinitionOperation()
    {
        return new DeleteStateDefinitionOperation();
    }

    /**
     * Step delete.
     */
    @Bean(name = { "deleteStepOperation", "deleteStepApiOperation" })
    public Operation<?, ?> deleteStepOperation()
    {
        return new DeleteStepOperation();
    }

    /**
     * Task delete.
     */
    @Bean(name = { "deleteTaskOperation", "deleteTaskApiOperation" })
    public Operation<?, ?> deleteTaskOperation()
    {
        return new DeleteTaskOperation();
    }

    /**
     * Tier map delete; the tier mapping bean after it is a separate class.
     */
    @Bean(name = { "deleteTierMapOperation", "deleteTierMapApiOperation" })
    public Operation<?, ?> deleteTierMapOperation()
    {
        return new DeleteTierMapOperation();
    }

    /**
     * Tier mapping delete, distinct from deleteTierMapOperation above.
     */
    @Bean(name = { "deleteTierMappingOperation", "deleteTierMappingApiOperation" })
    public Operation<?, ?> deleteTierMappingOperation()
    {
        return new DeleteTierMappingOperation();
    }

    /**
     * Transition definition delete.
     */
    @Bean(name = { "deleteTransitionDefinitionOperation", "deleteTransitionDefinitionApiOperation" })
    public Operation<?, ?> deleteTransitionDefinitionOperation()
    {
        return new DeleteTransitionDefinitionOperation();
    }

    /**
     * User delete.
     */
    @Bean(name = { "deleteUserOperation", "deleteUserApiOperation" })
    public Operation<?, ?> deleteUserOperation()
    {
        return new DeleteUserOperation();
    }

    /**
     * Workflow definition delete; the next bean deletes workflows.
     */
    @Bean(name = { "deleteWorkflowDefinitionOperation", "deleteWorkflowDefinitionApiOperation" })
    public Operation<?, ?> deleteWorkflowDefinitionOperation()
    {
        return new DeleteWorkflowDefinitionOperation();
    }

    /**
     * Workflow delete, separate from the definition delete above.
     */
    @Bean(name = { "deleteWorkflowOperation", "deleteWorkflowApiOperation" })
    public Operation<?, ?> deleteWorkflowOperation()
    {
        return new DeleteWorkflowOperation();
    }

    /**
     * Workspace delete.
     */
    @Bean(name = { "deleteWorkspaceOperation", "deleteWorkspaceApiOperation" })
    public Operation<?, ?> deleteWorkspaceOperation()
    {
        return new DeleteWorkspaceOperation();
    }

    /**
     * Zone delete, the last of the delete* beans.
     */
    @Bean(name = { "deleteZoneOperation", "deleteZoneApiOperation" })
    public Operation<?, ?> deleteZoneOperation()
    {
        return new DeleteZoneOperation();
    }

    /**
     * DELETE instance of AttachOrDetachCredentialOperation; attachCredentialOperation holds the
     * CREATE instance, so the mode decides between detach and attach.
     */
    @Bean(name = { "detachCredentialOperation", "detachCredentialApiOperation" })
    public Operation<?, ?> detachCredentialOperation()
    {
        Operation<?, ?> operation = new AttachOrDetachCredentialOperation();
        operation.setMode(CrudMode.DELETE);
        return operation;
    }

    /**
     * DELETE instance of AttachParameterOperation, the detach side of attachParameterOperation.
     */
    @Bean(name = { "detachParameterOperation", "detachParameterApiOperation" })
    public Operation<?, ?> detachParameterOperation()
    {
        Operation<?, ?> operation = new AttachParameterOperation();
        operation.setMode(CrudMode.DELETE);
        return operation;
    }

    /**
     * Heap dump bean with no configuration; it is built only when first requested.
     */
    @Bean(name = { "dumpHeapOperation", "dumpHeapApiOperation" })
    public Operation<?, ?> dumpHeapOperation()
    {
        return new DumpHeapOperation();
    }

    /**
     * Statistics dump; logStatisticOperation is a separate class.
     */
    @Bean(name = { "dumpStatisticsOperation", "dumpStatisticsApiOperation" })
    public Operation<?, ?> dumpStatisticsOperation()
    {
        return new DumpStatisticsOperation();
    }

    /**
     * DSL evaluation; generateDslOperation is a separate bean.
     */
    @Bean(name = { "evalDslOperation", "evalDslApiOperation" })
    public Operation<?, ?> evalDslOperation()
    {
        return new EvalDslOperation();
    }

    /**
     * Script evaluation, independent of evalDslOperation.
     */
    @Bean(name = { "evalScriptOperation", "evalScriptApiOperation" })
    public Operation<?, ?> evalScriptOperation()
    {
        return new EvalScriptOperation();
    }

    /**
     * Singleton listener named after the method. Unlike replaceListener, which is a prototype, one
     * instance is shared by every lookup.
     */
    @Bean
    public EvictingListener evictingListener()
    {
        return new EvictingListener();
    }

    /**
     * String expansion, a plain two-name singleton.
     */
    @Bean(name = { "expandStringOperation", "expandStringApiOperation" })
    public Operation<?, ?> expandStringOperation()
    {
        return new ExpandStringOperation();
    }

    /**
     * Export; importOperation is separate and its names are listed in the opposite order.
     */
    @Bean(name = { "exportOperation", "exportApiOperation" })
    public Operation<?, ?> exportOperation()
    {
        return new ExportOperation();
    }

    /**
     * Artifact version search, separate from getArtifactVersionsOperation.
     */
    @Bean(name = { "findArtifactVersionsOperation", "findArtifactVersionsApiOperation" })
    public Operation<?, ?> findArtifactVersionsOperation()
    {
        return new FindArtifactVersionsOperation();
    }

    /**
     * Job step search.
     */
    @Bean(name = { "findJobStepsOperation", "findJobStepsApiOperation" })
    public Operation<?, ?> findJobStepsOperation()
    {
        return new FindJobStepsOperation();
    }

    /**
     * Generic object search; countObjectsOperation and getObjectsOperation are separate.
     */
    @Bean(name = { "findObjectsOperation", "findObjectsApiOperation" })
    public Operation<?, ?> findObjectsOperation()
    {
        return new FindObjectsOperation();
    }

    /**
     * Property search, separate from getPropertiesOperation.
     */
    @Bean(name = { "findPropertiesOperation", "findPropertiesApiOperation" })
    public Operation<?, ?> findPropertiesOperation()
    {
        return new FindPropertiesOperation();
    }

    /**
     * Plain two-name singleton, but the object is built through a raw cast shown next.
     */
    @Bean(name = { "finishCommandOperation", "finishCommandApiOperation" })
    public Operation<?, ?> finishCommandOperation()
    {
        // The raw Operation cast means the type is checked at run time instead of compile time; an
        // object that is not an Operation would raise ClassCastException here, when the bean is
        // first created.
        return (Operation) new FinishCommandOperation();
    }

    /**
     * DSL generation.
     */
    @Bean(name = { "generateDslOperation", "generateDslApiOperation" })
    public Operation<?, ?> generateDslOperation()
    {
        return new GenerateDslOperation();
    }

    /**
     * State machine graphing.
     */
    @Bean(name = { "graphStateMachineOperation", "graphStateMachineApiOperation" })
    public Operation<?, ?> graphStateMachineOperation()
    {
        return new GraphStateMachineOperation();
    }

    /**
     * One shared ImportHelperImpl under the method's name, exposed by the ImportHelper interface
     * type.
     */
    @Bean
    public ImportHelper importHelper()
    {
        return new ImportHelperImpl();
    }

    /**
     * Bean names use the short form while the class is ImportLicenseDataApiOperation.
     */
    @Bean(name = { "importLicenseDataOperation", "importLicenseDataApiOperation" })
    public Operation<?, ?> importLicenseDataOperation()
    {
        return new ImportLicenseDataApiOperation();
    }

    /**
     * The names are listed in reverse of the usual order, so the primary bean name is
     * importApiOperation and importOperation is its alias; both still resolve to the same
     * instance.
     */
    @Bean(name = { "importApiOperation", "importOperation" })
    public Operation<?, ?> importOperation()
    {
        return new ImportOperation();
    }

    /**
     * Property increment; a separate class from set, create and modify property.
     */
    @Bean(name = { "incrementPropertyOperation", "incrementPropertyApiOperation" })
    public Operation<?, ?> incrementPropertyOperation()
    {
        return new IncrementPropertyOperation();
    }

    /**
     * Plugin install; uninstallPluginOperation is its DELETE-mode counterpart class.
     */
    @Bean(name = { "installPluginOperation", "installPluginApiOperation" })
    public Operation<?, ?> installPluginOperation()
    {
        return new InstallPluginOperation();
    }

    /**
     * Login; logoutOperation is separate.
     */
    @Bean(name = { "loginOperation", "loginApiOperation" })
    public Operation<?, ?> loginOperation()
    {
        return new LoginOperation();
    }

    /**
     * Log message.
     */
    @Bean(name = { "logMessageOperation", "logMessageApiOperation" })
    public Operation<?, ?> logMessageOperation()
    {
        return new LogMessageOperation();
    }

    /**
     * Logout.
     */
    @Bean(name = { "logoutOperation", "logoutApiOperation" })
    public Operation<?, ?> logoutOperation()
    {
        return new LogoutOperation();
    }

    /**
     * Statistic logging.
     */
    @Bean(name = { "logStatisticOperation", "logStatisticApiOperation" })
    public Operation<?, ?> logStatisticOperation()
    {
        return new LogStatisticOperation();
    }

    /**
     * Prototype, so each lookup gets a new MergeActionImpl and no merge state is shared between
     * callers that each obtain their own.
     */
    @Bean
    @Scope("prototype")
    public MergeAction mergeAction()
    {
        return new MergeActionImpl();
    }

    /**
     * UPDATE instance of CreateOrModifyAclEntryOperation; createAclEntryOperation owns the CREATE
     * instance. Every modify bean down to modifyZoneOperation follows this pattern.
     */
    @Bean(name = { "modifyAclEntryOperation", "modifyAclEntryApiOperation" })
    public Operation<?, ?> modifyAclEntryOperation()
    {
        // A second object of the class, distinct from the create bean's, so its UPDATE mode is
        // held separately.
        Operation<?, ?> operation = new CreateOrModifyAclEntryOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Actual parameter modify, the UPDATE twin of createActualParameterOperation.
     */
    @Bean(name = { "modifyActualParameterOperation", "modifyActualParameterApiOperation" })
    public Operation<?, ?> modifyActualParameterOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyActualParameterOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Application modify.
     */
    @Bean(name = { "modifyApplicationOperation", "modifyApplicationApiOperation" })
    public Operation<?, ?> modifyApplicationOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyApplicationOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Application tier modify.
     */
    @Bean(name = { "modifyApplicationTierOperation", "modifyApplicationTierApiOperation" })
    public Operation<?, ?> modifyApplicationTierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyApplicationTierOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Artifact modify.
     */
    @Bean(name = { "modifyArtifactOperation", "modifyArtifactApiOperation" })
    public Operation<?, ?> modifyArtifactOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyArtifactOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Artifact version modify.
     */
    @Bean(name = { "modifyArtifactVersionOperation", "modifyArtifactVersionApiOperation" })
    public Operation<?, ?> modifyArtifactVersionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyArtifactVersionOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Component modify; copyComponentOperation is also UPDATE but a different class.
     */
    @Bean(name = { "modifyComponentOperation", "modifyComponentApiOperation" })
    public Operation<?, ?> modifyComponentOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyComponentOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Credential modify.
     */
    @Bean(name = { "modifyCredentialOperation", "modifyCredentialApiOperation" })
    public Operation<?, ?> modifyCredentialOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyCredentialOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Deployer application modify.
     */
    @Bean(name = { "modifyDeployerApplicationOperation", "modifyDeployerApplicationApiOperation" })
    public Operation<?, ?> modifyDeployerApplicationOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDeployerApplicationOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Deployer configuration modify.
     */
    @Bean(name = { "modifyDeployerConfigurationOperation", "modifyDeployerConfigurationApiOperation" })
    public Operation<?, ?> modifyDeployerConfigurationOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDeployerConfigurationOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Deployer modify.
     */
    @Bean(name = { "modifyDeployerOperation", "modifyDeployerApiOperation" })
    public Operation<?, ?> modifyDeployerOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDeployerOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Directory provider modify.
     */
    @Bean(name = { "modifyDirectoryProviderOperation", "modifyDirectoryProviderApiOperation" })
    public Operation<?, ?> modifyDirectoryProviderOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyDirectoryProviderOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Email config modify.
     */
    @Bean(name = { "modifyEmailConfigOperation", "modifyEmailConfigApiOperation" })
    public Operation<?, ?> modifyEmailConfigOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEmailConfigOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Email notifier modify.
     */
    @Bean(name = { "modifyEmailNotifierOperation", "modifyEmailNotifierApiOperation" })
    public Operation<?, ?> modifyEmailNotifierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEmailNotifierOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Environment inventory item modify.
     */
    @Bean(name = { "modifyEnvironmentInventoryItemOperation", "modifyEnvironmentInventoryItemApiOperation" })
    public Operation<?, ?> modifyEnvironmentInventoryItemOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentInventoryItemOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Environment modify.
     */
    @Bean(name = { "modifyEnvironmentOperation", "modifyEnvironmentApiOperation" })
    public Operation<?, ?> modifyEnvironmentOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Environment template modify.
     */
    @Bean(name = { "modifyEnvironmentTemplateOperation", "modifyEnvironmentTemplateApiOperation" })
    public Operation<?, ?> modifyEnvironmentTemplateOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTemplateOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Environment template tier map modify.
     */
    @Bean(name = { "modifyEnvironmentTemplateTierMapOperation", "modifyEnvironmentTemplateTierMapApiOperation" })
    public Operation<?, ?> modifyEnvironmentTemplateTierMapOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTemplateTierMapOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Environment template tier modify.
     */
    @Bean(name = { "modifyEnvironmentTemplateTierOperation", "modifyEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> modifyEnvironmentTemplateTierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTemplateTierOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Environment tier modify.
     */
    @Bean(name = { "modifyEnvironmentTierOperation", "modifyEnvironmentTierApiOperation" })
    public Operation<?, ?> modifyEnvironmentTierOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEnvironmentTierOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Uses ModifyEnvTemplTierResourceTemplMappingOperation ("Templ" spelling). The next bean uses
     * a separate class with the "Temp" spelling, so the two names must not be swapped.
     */
    @Bean(name = { "modifyEnvTemplTierResourceTemplMappingOperation", "modifyEnvTemplTierResourceTemplMappingApiOperation" })
    public Operation<?, ?> modifyEnvTemplTierResourceTemplMappingOperation()
    {
        Operation<?, ?> operation = new ModifyEnvTemplTierResourceTemplMappingOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * ModifyEnvTempTierResourceTempMappingOperation, a distinct class from the "Templ" bean above,
     * also given UPDATE.
     */
    @Bean(name = { "modifyEnvTempTierResourceTempMappingOperation", "modifyEnvTempTierResourceTempMappingApiOperation" })
    public Operation<?, ?> modifyEnvTempTierResourceTempMappingOperation()
    {
        Operation<?, ?> operation = new ModifyEnvTempTierResourceTempMappingOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Event subscription modify.
     */
    @Bean(name = { "modifyEventSubscriptionOperation", "modifyEventSubscriptionApiOperation" })
    public Operation<?, ?> modifyEventSubscriptionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyEventSubscriptionOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Flow modify.
     */
    @Bean(name = { "modifyFlowOperation", "modifyFlowApiOperation" })
    public Operation<?, ?> modifyFlowOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFlowOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Flow state modify.
     */
    @Bean(name = { "modifyFlowStateOperation", "modifyFlowStateApiOperation" })
    public Operation<?, ?> modifyFlowStateOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFlowStateOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Flow transition modify.
     */
    @Bean(name = { "modifyFlowTransitionOperation", "modifyFlowTransitionApiOperation" })
    public Operation<?, ?> modifyFlowTransitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFlowTransitionOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Formal parameter modify.
     */
    @Bean(name = { "modifyFormalParameterOperation", "modifyFormalParameterApiOperation" })
    public Operation<?, ?> modifyFormalParameterOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyFormalParameterOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Gateway modify.
     */
    @Bean(name = { "modifyGatewayOperation", "modifyGatewayApiOperation" })
    public Operation<?, ?> modifyGatewayOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyGatewayOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Group modify.
     */
    @Bean(name = { "modifyGroupOperation", "modifyGroupApiOperation" })
    public Operation<?, ?> modifyGroupOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyGroupOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Hook modify.
     */
    @Bean(name = { "modifyHookOperation", "modifyHookApiOperation" })
    public Operation<?, ?> modifyHookOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyHookOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Job modify.
     */
    @Bean(name = { "modifyJobOperation", "modifyJobApiOperation" })
    public Operation<?, ?> modifyJobOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyJobOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Job step modify.
     */
    @Bean(name = { "modifyJobStepOperation", "modifyJobStepApiOperation" })
    public Operation<?, ?> modifyJobStepOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyJobStepOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Note modify.
     */
    @Bean(name = { "modifyNoteOperation", "modifyNoteApiOperation" })
    public Operation<?, ?> modifyNoteOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyNoteOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Pipeline modify.
     */
    @Bean(name = { "modifyPipelineOperation", "modifyPipelineApiOperation" })
    public Operation<?, ?> modifyPipelineOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyPipelineOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Plugin modify.
     */
    @Bean(name = { "modifyPluginOperation", "modifyPluginApiOperation" })
    public Operation<?, ?> modifyPluginOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyPluginOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Procedure modify.
     */
    @Bean(name = { "modifyProcedureOperation", "modifyProcedureApiOperation" })
    public Operation<?, ?> modifyProcedureOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcedureOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Process dependency modify.
     */
    @Bean(name = { "modifyProcessDependencyOperation", "modifyProcessDependencyApiOperation" })
    public Operation<?, ?> modifyProcessDependencyOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcessDependencyOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Process modify.
     */
    @Bean(name = { "modifyProcessOperation", "modifyProcessApiOperation" })
    public Operation<?, ?> modifyProcessOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcessOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Process step modify.
     */
    @Bean(name = { "modifyProcessStepOperation", "modifyProcessStepApiOperation" })
    public Operation<?, ?> modifyProcessStepOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProcessStepOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Registered under this single name only, with no ...ApiOperation alias, and marked UPDATE.
     */
    @Bean(name = "modifyProjectFirstUsableRevisionOperation")
    public Operation<?, ?> modifyProjectFirstUsableRevisionOperation()
    {
        Operation<?, ?> operation = new ModifyProjectFirstUsableRevisionOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Project modify, the UPDATE twin of createProjectOperation.
     */
    @Bean(name = { "modifyProjectOperation", "modifyProjectApiOperation" })
    public Operation<?, ?> modifyProjectOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyProjectOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Single name, no Api alias, UPDATE mode; the validate bean with a similar name sets READ
     * instead.
     */
    @Bean(name = "modifyProjectSerializableOperation")
    public Operation<?, ?> modifyProjectSerializableOperation()
    {
        Operation<?, ?> operation = new ModifyProjectSerializableOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Property modify; setPropertyOperation is a different class with no mode.
     */
    @Bean(name = { "modifyPropertyOperation", "modifyPropertyApiOperation" })
    public Operation<?, ?> modifyPropertyOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyPropertyOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Release modify.
     */
    @Bean(name = { "modifyReleaseOperation", "modifyReleaseApiOperation" })
    public Operation<?, ?> modifyReleaseOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyReleaseOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Repository modify.
     */
    @Bean(name = { "modifyRepositoryOperation", "modifyRepositoryApiOperation" })
    public Operation<?, ?> modifyRepositoryOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyRepositoryOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Resource modify.
     */
    @Bean(name = { "modifyResourceOperation", "modifyResourceApiOperation" })
    public Operation<?, ?> modifyResourceOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyResourceOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Resource pool modify.
     */
    @Bean(name = { "modifyResourcePoolOperation", "modifyResourcePoolApiOperation" })
    public Operation<?, ?> modifyResourcePoolOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyResourcePoolOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Resource template modify.
     */
    @Bean(name = { "modifyResourceTemplateOperation", "modifyResourceTemplateApiOperation" })
    public Operation<?, ?> modifyResourceTemplateOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyResourceTemplateOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Schedule modify.
     */
    @Bean(name = { "modifyScheduleOperation", "modifyScheduleApiOperation" })
    public Operation<?, ?> modifyScheduleOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyScheduleOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Snapshot modify.
     */
    @Bean(name = { "modifySnapshotOperation", "modifySnapshotApiOperation" })
    public Operation<?, ?> modifySnapshotOperation()
    {
        Operation<?, ?> operation = new CreateOrModifySnapshotOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Stage modify.
     */
    @Bean(name = { "modifyStageOperation", "modifyStageApiOperation" })
    public Operation<?, ?> modifyStageOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyStageOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * State definition modify.
     */
    @Bean(name = { "modifyStateDefinitionOperation", "modifyStateDefinitionApiOperation" })
    public Operation<?, ?> modifyStateDefinitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyStateDefinitionOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Step modify.
     */
    @Bean(name = { "modifyStepOperation", "modifyStepApiOperation" })
    public Operation<?, ?> modifyStepOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyStepOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Task modify.
     */
    @Bean(name = { "modifyTaskOperation", "modifyTaskApiOperation" })
    public Operation<?, ?> modifyTaskOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyTaskOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Tier map modify.
     */
    @Bean(name = { "modifyTierMapOperation", "modifyTierMapApiOperation" })
    public Operation<?, ?> modifyTierMapOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyTierMapOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Transition definition modify.
     */
    @Bean(name = { "modifyTransitionDefinitionOperation", "modifyTransitionDefinitionApiOperation" })
    public Operation<?, ?> modifyTransitionDefinitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyTransitionDefinitionOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * User modify.
     */
    @Bean(name = { "modifyUserOperation", "modifyUserApiOperation" })
    public Operation<?, ?> modifyUserOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyUserOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Workflow definition modify.
     */
    @Bean(name = { "modifyWorkflowDefinitionOperation", "modifyWorkflowDefinitionApiOperation" })
    public Operation<?, ?> modifyWorkflowDefinitionOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyWorkflowDefinitionOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Workspace modify.
     */
    @Bean(name = { "modifyWorkspaceOperation", "modifyWorkspaceApiOperation" })
    public Operation<?, ?> modifyWorkspaceOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyWorkspaceOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Zone modify, the last UPDATE twin of a create bean; the tighter brace spacing in the name
     * list has no effect.
     */
    @Bean(name = {"modifyZoneOperation", "modifyZoneApiOperation"})
    public Operation<?, ?> modifyZoneOperation()
    {
        Operation<?, ?> operation = new CreateOrModifyZoneOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * First of the move* beans, each a plain two-name singleton with no mode.
     */
    @Bean(name = { "moveDirectoryProviderOperation", "moveDirectoryProviderApiOperation" })
    public Operation<?, ?> moveDirectoryProviderOperation()
    {
        return new MoveDirectoryProviderOperation();
    }

    /**
     * Job move.
     */
    @Bean(name = { "moveJobsOperation", "moveJobsApiOperation" })
    public Operation<?, ?> moveJobsOperation()
    {
        return new MoveJobsOperation();
    }

    /**
     * Repository move.
     */
    @Bean(name = { "moveRepositoryOperation", "moveRepositoryApiOperation" })
    public Operation<?, ?> moveRepositoryOperation()
    {
        return new MoveRepositoryOperation();
    }

    /**
     * State definition move.
     */
    @Bean(name = { "moveStateDefinitionOperation", "moveStateDefinitionApiOperation" })
    public Operation<?, ?> moveStateDefinitionOperation()
    {
        return new MoveStateDefinitionOperation();
    }

    /**
     * Step move.
     */
    @Bean(name = { "moveStepOperation", "moveStepApiOperation" })
    public Operation<?, ?> moveStepOperation()
    {
        return new MoveStepOperation();
    }

    /**
     * Transition definition move.
     */
    @Bean(name = { "moveTransitionDefinitionOperation", "moveTransitionDefinitionApiOperation" })
    public Operation<?, ?> moveTransitionDefinitionOperation()
    {
        return new MoveTransitionDefinitionOperation();
    }

    /**
     * Scheduler pause.
     */
    @Bean(name = { "pauseSchedulerOperation", "pauseSchedulerApiOperation" })
    public Operation<?, ?> pauseSchedulerOperation()
    {
        return new PauseSchedulerOperation();
    }

    /**
     * Transaction retry pause, separate from the scheduler pause bean.
     */
    @Bean(name = { "pauseTransactionRetriesOperation", "pauseTransactionRetriesApiOperation" })
    public Operation<?, ?> pauseTransactionRetriesOperation()
    {
        return new PauseTransactionRetriesOperation();
    }

    /**
     * Resource ping.
     */
    @Bean(name = { "pingResourceOperation", "pingResourceApiOperation" })
    public Operation<?, ?> pingResourceOperation()
    {
        return new PingResourceOperation();
    }

    /**
     * Plugin promote.
     */
    @Bean(name = { "promotePluginOperation", "promotePluginApiOperation" })
    public Operation<?, ?> promotePluginOperation()
    {
        return new PromotePluginOperation();
    }

    /**
     * Environment provisioning, separate from environment creation.
     */
    @Bean(name = { "provisionEnvironmentOperation", "provisionEnvironmentApiOperation" })
    public Operation<?, ?> provisionEnvironmentOperation()
    {
        return new ProvisionEnvironmentOperation();
    }

    /**
     * Resource pool provisioning.
     */
    @Bean(name = { "provisionResourcePoolOperation", "provisionResourcePoolApiOperation" })
    public Operation<?, ?> provisionResourcePoolOperation()
    {
        return new ProvisionResourcePoolOperation();
    }

    /**
     * Change history pruning.
     */
    @Bean(name = { "pruneChangeHistoryOperation", "pruneChangeHistoryApiOperation" })
    public Operation<?, ?> pruneChangeHistoryOperation()
    {
        return new PruneChangeHistoryOperation();
    }

    /**
     * One shared QueryHelperImpl under the method's name, exposed by the QueryHelper interface
     * type.
     */
    @Bean
    public QueryHelper queryHelper()
    {
        return new QueryHelperImpl();
    }

    /**
     * Named lock release, paired with acquireNamedLockOperation.
     */
    @Bean(name = { "releaseNamedLockOperation", "releaseNamedLockApiOperation" })
    public Operation<?, ?> releaseNamedLockOperation()
    {
        return new ReleaseNamedLockOperation();
    }

    @ClusterSynchronized
    @Bean(name = { "reloadSetupScriptsOperation", "reloadSetupScriptsApiOperation" })
    public Operation<?, ?> reloadSetupScriptsOperation()
    {
        // Kept as the concrete type so the port setters can be called on it before it is returned.
        ReloadSetupScriptsOperation operation = new ReloadSetupScriptsOperation();
        // getProperty with a target type and default returns 8000 when COMMANDER_PORT is absent,
        // converts "9000" to 9000, and throws a conversion exception for a non-numeric value such
        // as "abc", which makes bean creation fail. The value is read once, when the singleton is
        // first built.
        operation.setHttpPort(m_environment.getProperty("COMMANDER_PORT", Integer.class, 8000));
        // Same rule for HTTPS: COMMANDER_HTTPS_PORT missing yields 8443, and a later change to the
        // setting does not reach the instance that has already been created.
        operation.setHttpsPort(m_environment.getProperty("COMMANDER_HTTPS_PORT", Integer.class, 8443));
        return operation;
    }

    /**
     * Removal counterpart of addComponentToApplicationTierOperation, with its own class.
     */
    @Bean(name = { "removeComponentFromApplicationTierOperation", "removeComponentFromApplicationTierApiOperation" })
    public Operation<?, ?> removeComponentFromApplicationTierOperation()
    {
        return new RemoveComponentFromApplicationTierOperation();
    }

    /**
     * DELETE instance of ArtifactVersionMembershipOperation;
     * addDependentsToArtifactVersionOperation holds the CREATE instance.
     */
    @Bean(name = { "removeDependentsFromArtifactVersionOperation", "removeDependentsFromArtifactVersionApiOperation" })
    public Operation<?, ?> removeDependentsFromArtifactVersionOperation()
    {
        Operation<?, ?> operation = new ArtifactVersionMembershipOperation();
        operation.setMode(CrudMode.DELETE);
        return operation;
    }

    /**
     * Deployer application removal, a separate class rather than a mode.
     */
    @Bean(name = { "removeDeployerApplicationOperation", "removeDeployerApplicationApiOperation" })
    public Operation<?, ?> removeDeployerApplicationOperation()
    {
        return new RemoveDeployerApplicationOperation();
    }

    /**
     * Deployer configuration removal.
     */
    @Bean(name = { "removeDeployerConfigurationOperation", "removeDeployerConfigurationApiOperation" })
    public Operation<?, ?> removeDeployerConfigurationOperation()
    {
        return new RemoveDeployerConfigurationOperation();
    }

    /**
     * Single resource removal from an environment template tier.
     */
    @Bean(name = { "removeResourceFromEnvironmentTemplateTierOperation", "removeResourceFromEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> removeResourceFromEnvironmentTemplateTierOperation()
    {
        return new RemoveResourceFromEnvironmentTemplateTierOperation();
    }

    /**
     * Single resource removal from an environment tier; the plural form follows shortly.
     */
    @Bean(name = { "removeResourceFromEnvironmentTierOperation", "removeResourceFromEnvironmentTierApiOperation" })
    public Operation<?, ?> removeResourceFromEnvironmentTierOperation()
    {
        return new RemoveResourceFromEnvironmentTierOperation();
    }

    /**
     * Resource pool removal from a tier.
     */
    @Bean(name = { "removeResourcePoolFromEnvironmentTierOperation", "removeResourcePoolFromEnvironmentTierApiOperation" })
    public Operation<?, ?> removeResourcePoolFromEnvironmentTierOperation()
    {
        return new RemoveResourcePoolFromEnvironmentTierOperation();
    }

    /**
     * Plural resource removal from an environment tier.
     */
    @Bean(name = { "removeResourcesFromEnvironmentTierOperation", "removeResourcesFromEnvironmentTierApiOperation" })
    public Operation<?, ?> removeResourcesFromEnvironmentTierOperation()
    {
        return new RemoveResourcesFromEnvironmentTierOperation();
    }

    /**
     * Resource removal from a pool.
     */
    @Bean(name = { "removeResourcesFromPoolOperation", "removeResourcesFromPoolApiOperation" })
    public Operation<?, ?> removeResourcesFromPoolOperation()
    {
        return new RemoveResourcesFromPoolOperation();
    }

    /**
     * Resource template removal from an environment template tier.
     */
    @Bean(name = { "removeResourceTemplateFromEnvironmentTemplateTierOperation", "removeResourceTemplateFromEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> removeResourceTemplateFromEnvironmentTemplateTierOperation()
    {
        return new RemoveResourceTemplateFromEnvironmentTemplateTierOperation();
    }

    /**
     * DELETE instance of GroupMembershipOperation, the counterpart of addUsersToGroupOperation.
     */
    @Bean(name = { "removeUsersFromGroupOperation", "removeUsersFromGroupApiOperation" })
    public Operation<?, ?> removeUsersFromGroupOperation()
    {
        Operation<?, ?> operation = new GroupMembershipOperation();
        operation.setMode(CrudMode.DELETE);
        return operation;
    }

    /**
     * Prototype: a new ReplaceListener for every lookup, unlike the singleton EvictingListener.
     */
    @Bean
    @Scope("prototype")
    public ReplaceListener replaceListener()
    {
        return new ReplaceListener();
    }

    /**
     * Single name with no alias, marked UPDATE.
     */
    @Bean(name = "repropagateTrackedFlagOperation")
    public Operation<?, ?> repropagateTrackedFlagOperation()
    {
        Operation<?, ?> operation = new RepropagateTrackedFlagOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * File resolution.
     */
    @Bean(name = { "resolveFileOperation", "resolveFileApiOperation" })
    public Operation<?, ?> resolveFileOperation()
    {
        return new ResolveFileOperation();
    }

    /**
     * Route resolution.
     */
    @Bean(name = { "resolveRouteOperation", "resolveRouteApiOperation" })
    public Operation<?, ?> resolveRouteOperation()
    {
        return new ResolveRouteOperation();
    }

    /**
     * Restore side of BreakOrRestoreAclInheritanceOperation: inheriting is set to true, the
     * opposite of breakAclInheritanceOperation.
     */
    @Bean(name = { "restoreAclInheritanceOperation", "restoreAclInheritanceApiOperation" })
    public Operation<?, ?> restoreAclInheritanceOperation()
    {
        BreakOrRestoreAclInheritanceOperation operation = new BreakOrRestoreAclInheritanceOperation();
        operation.setInheriting(true);
        return operation;
    }

    /**
     * Revert.
     */
    @Bean(name = { "revertOperation", "revertApiOperation" })
    public Operation<?, ?> revertOperation()
    {
        return new RevertOperation();
    }

    /**
     * First of the run* beans, each a plain two-name singleton.
     */
    @Bean(name = { "runFlowOperation", "runFlowApiOperation" })
    public Operation<?, ?> runFlowOperation()
    {
        return new RunFlowOperation();
    }

    /**
     * Pipeline run; abortPipelineRunOperation and deletePipelineRunOperation are separate.
     */
    @Bean(name = { "runPipelineOperation", "runPipelineApiOperation" })
    public Operation<?, ?> runPipelineOperation()
    {
        return new RunPipelineOperation();
    }

    /**
     * Procedure run.
     */
    @Bean(name = { "runProcedureOperation", "runProcedureApiOperation" })
    public Operation<?, ?> runProcedureOperation()
    {
        return new RunProcedureOperation();
    }

    /**
     * Process run.
     */
    @Bean(name = { "runProcessOperation", "runProcessApiOperation" })
    public Operation<?, ?> runProcessOperation()
    {
        return new RunProcessOperation();
    }

    /**
     * Workflow run.
     */
    @Bean(name = { "runWorkflowOperation", "runWorkflowApiOperation" })
    public Operation<?, ?> runWorkflowOperation()
    {
        return new RunWorkflowOperation();
    }

    /**
     * Marked READ; only a few operation beans here set READ.
     */
    @Bean(name = { "searchEntityChangeOperation", "searchEntityChangeApiOperation" })
    public Operation<?, ?> searchEntityChangeOperation()
    {
        Operation<?, ?> operation = new SearchEntityChangeOperation();
        operation.setMode(CrudMode.READ);
        return operation;
    }

    /**
     * One shared SearchHelperImpl under the method's name, exposed by the SearchHelper interface
     * type.
     */
    @Bean
    public SearchHelper searchHelper()
    {
        return new SearchHelperImpl();
    }

    /**
     * Email sending.
     */
    @Bean(name = { "sendEmailOperation", "sendEmailApiOperation" })
    public Operation<?, ?> sendEmailOperation()
    {
        return new SendEmailOperation();
    }

    /**
     * Server shutdown.
     */
    @Bean(name = { "shutdownServerOperation", "shutdownServerApiOperation" })
    public Operation<?, ?> shutdownServerOperation()
    {
        return new ShutdownServerOperation();
    }

    /**
     * Certificate signing; getCertificatesOperation is separate.
     */
    @Bean(name = { "signCertificateOperation", "signCertificateApiOperation" })
    public Operation<?, ?> signCertificateOperation()
    {
        return new SignCertificateOperation();
    }

    /**
     * Release start, paired with completeReleaseOperation.
     */
    @Bean(name = { "startReleaseOperation", "startReleaseApiOperation" })
    public Operation<?, ?> startReleaseOperation()
    {
        return new StartReleaseOperation();
    }

    /**
     * Tear-down.
     */
    @Bean(name = { "tearDownOperation", "tearDownApiOperation" })
    public Operation<?, ?> tearDownOperation()
    {
        return new TearDownOperation();
    }

    /**
     * Directory provider test.
     */
    @Bean(name = { "testDirectoryProviderOperation", "testDirectoryProviderApiOperation" })
    public Operation<?, ?> testDirectoryProviderOperation()
    {
        return new TestDirectoryProviderOperation();
    }

    /**
     * Workflow transition.
     */
    @Bean(name = { "transitionWorkflowOperation", "transitionWorkflowApiOperation" })
    public Operation<?, ?> transitionWorkflowOperation()
    {
        return new TransitionWorkflowOperation();
    }

    /**
     * Performance tuning.
     */
    @Bean(name = { "tunePerformanceOperation", "tunePerformanceApiOperation" })
    public Operation<?, ?> tunePerformanceOperation()
    {
        return new TunePerformanceOperation();
    }

    /**
     * Marked DELETE, like deletePluginOperation, though the two are different classes.
     */
    @Bean(name = { "uninstallPluginOperation", "uninstallPluginApiOperation" })
    public Operation<?, ?> uninstallPluginOperation()
    {
        Operation<?, ?> operation = new UninstallPluginOperation();
        operation.setMode(CrudMode.DELETE);
        return operation;
    }

    /**
     * Declared with its concrete return type instead of Operation<?, ?>, so Spring, which predicts
     * a factory bean's type from that declaration, can match it by ValidateDatabaseOperation
     * before it is created.
     */
    @Bean(name = { "validateDatabaseOperation", "validateDatabaseApiOperation" })
    public ValidateDatabaseOperation validateDatabaseOperation()
    {
        return new ValidateDatabaseOperation();
    }

    /**
     * Deployer validation.
     */
    @Bean(name = { "validateDeployerOperation", "validateDeployerApiOperation" })
    public Operation<?, ?> validateDeployerOperation()
    {
        return new ValidateDeployerOperation();
    }

    /**
     * Formal parameter validation.
     */
    @Bean(name = { "validateFormalParametersOperation", "validateFormalParametersApiOperation" })
    public Operation<?, ?> validateFormalParametersOperation()
    {
        return new ValidateFormalParametersOperation();
    }

    /**
     * Single name with no alias, marked READ, unlike the UPDATE-mode project serializable bean.
     */
    @Bean(name = "validateProjectTrackedFlagPropagationSerializableOperation")
    public Operation<?, ?> validateProjectTrackedFlagPropagationSerializableOperation()
    {
        Operation<?, ?> operation = new ValidateProjectTrackedFlagPropagationSerializableOperation();
        operation.setMode(CrudMode.READ);
        return operation;
    }

    /**
     * Start of the get* beans. Most set no mode and are two-name singletons; the exceptions are
     * noted where they occur.
     */
    @Bean(name = { "getAccessOperation", "getAccessApiOperation" })
    public Operation<?, ?> getAccessOperation()
    {
        return new GetAccessOperation();
    }

    /**
     * ACL entry lookup.
     */
    @Bean(name = { "getAclEntryOperation", "getAclEntryApiOperation" })
    public Operation<?, ?> getAclEntryOperation()
    {
        return new GetAclEntryOperation();
    }

    /**
     * Single actual parameter lookup; the plural bean follows.
     */
    @Bean(name = { "getActualParameterOperation", "getActualParameterApiOperation" })
    public Operation<?, ?> getActualParameterOperation()
    {
        return new GetActualParameterOperation();
    }

    /**
     * Actual parameter list.
     */
    @Bean(name = { "getActualParametersOperation", "getActualParametersApiOperation" })
    public Operation<?, ?> getActualParametersOperation()
    {
        return new GetActualParametersOperation();
    }

    /**
     * Admin license lookup.
     */
    @Bean(name = { "getAdminLicenseOperation", "getAdminLicenseApiOperation" })
    public Operation<?, ?> getAdminLicenseOperation()
    {
        return new GetAdminLicenseOperation();
    }

    /**
     * Single application lookup.
     */
    @Bean(name = { "getApplicationOperation", "getApplicationApiOperation" })
    public Operation<?, ?> getApplicationOperation()
    {
        return new GetApplicationOperation();
    }

    /**
     * Application list.
     */
    @Bean(name = { "getApplicationsOperation", "getApplicationsApiOperation" })
    public Operation<?, ?> getApplicationsOperation()
    {
        return new GetApplicationsOperation();
    }

    /**
     * Single application tier lookup.
     */
    @Bean(name = { "getApplicationTierOperation", "getApplicationTierApiOperation" })
    public Operation<?, ?> getApplicationTierOperation()
    {
        return new GetApplicationTierOperation();
    }

    /**
     * Application tiers for a component.
     */
    @Bean(name = { "getApplicationTiersInComponentOperation", "getApplicationTiersInComponentApiOperation" })
    public Operation<?, ?> getApplicationTiersInComponentOperation()
    {
        return new GetApplicationTiersInComponentOperation();
    }

    /**
     * Application tier list.
     */
    @Bean(name = { "getApplicationTiersOperation", "getApplicationTiersApiOperation" })
    public Operation<?, ?> getApplicationTiersOperation()
    {
        return new GetApplicationTiersOperation();
    }

    /**
     * Single artifact lookup.
     */
    @Bean(name = { "getArtifactOperation", "getArtifactApiOperation" })
    public Operation<?, ?> getArtifactOperation()
    {
        return new GetArtifactOperation();
    }

    /**
     * Artifact list.
     */
    @Bean(name = { "getArtifactsOperation", "getArtifactsApiOperation" })
    public Operation<?, ?> getArtifactsOperation()
    {
        return new GetArtifactsOperation();
    }

    /**
     * Single artifact version lookup.
     */
    @Bean(name = { "getArtifactVersionOperation", "getArtifactVersionApiOperation" })
    public Operation<?, ?> getArtifactVersionOperation()
    {
        return new GetArtifactVersionOperation();
    }

    /**
     * Artifact version list, separate from findArtifactVersionsOperation.
     */
    @Bean(name = { "getArtifactVersionsOperation", "getArtifactVersionsApiOperation" })
    public Operation<?, ?> getArtifactVersionsOperation()
    {
        return new GetArtifactVersionsOperation();
    }

    /**
     * Resources available to an environment.
     */
    @Bean(name = { "getAvailableResourcesForEnvironmentOperation", "getAvailableResourcesForEnvironmentApiOperation" })
    public Operation<?, ?> getAvailableResourcesForEnvironmentOperation()
    {
        return new GetAvailableResourcesForEnvironmentOperation();
    }

    /**
     * Certificate list.
     */
    @Bean(name = { "getCertificatesOperation", "getCertificatesApiOperation" })
    public Operation<?, ?> getCertificatesOperation()
    {
        return new GetCertificatesOperation();
    }

    /**
     * Single component lookup.
     */
    @Bean(name = { "getComponentOperation", "getComponentApiOperation" })
    public Operation<?, ?> getComponentOperation()
    {
        return new GetComponentOperation();
    }

    /**
     * Components within an application tier.
     */
    @Bean(name = { "getComponentsInApplicationTierOperation", "getComponentsInApplicationTierApiOperation" })
    public Operation<?, ?> getComponentsInApplicationTierOperation()
    {
        return new GetComponentsInApplicationTierOperation();
    }

    /**
     * Component list.
     */
    @Bean(name = { "getComponentsOperation", "getComponentsApiOperation" })
    public Operation<?, ?> getComponentsOperation()
    {
        return new GetComponentsOperation();
    }

    /**
     * Credential lookup; getFullCredentialOperation is a separate class.
     */
    @Bean(name = { "getCredentialOperation", "getCredentialApiOperation" })
    public Operation<?, ?> getCredentialOperation()
    {
        return new GetCredentialOperation();
    }

    /**
     * Credential list.
     */
    @Bean(name = { "getCredentialsOperation", "getCredentialsApiOperation" })
    public Operation<?, ?> getCredentialsOperation()
    {
        return new GetCredentialsOperation();
    }

    /**
     * Database configuration read; setDatabaseConfigurationOperation is the UPDATE-mode writer.
     */
    @Bean(name = { "getDatabaseConfigurationOperation", "getDatabaseConfigurationApiOperation" })
    public Operation<?, ?> getDatabaseConfigurationOperation()
    {
        return new GetDatabaseConfigurationOperation();
    }

    /**
     * Single deployer application lookup.
     */
    @Bean(name = { "getDeployerApplicationOperation", "getDeployerApplicationApiOperation" })
    public Operation<?, ?> getDeployerApplicationOperation()
    {
        return new GetDeployerApplicationOperation();
    }

    /**
     * Deployer application list.
     */
    @Bean(name = { "getDeployerApplicationsOperation", "getDeployerApplicationsApiOperation" })
    public Operation<?, ?> getDeployerApplicationsOperation()
    {
        return new GetDeployerApplicationsOperation();
    }

    /**
     * Single deployer configuration lookup.
     */
    @Bean(name = { "getDeployerConfigurationOperation", "getDeployerConfigurationApiOperation" })
    public Operation<?, ?> getDeployerConfigurationOperation()
    {
        return new GetDeployerConfigurationOperation();
    }

    /**
     * Deployer configuration list.
     */
    @Bean(name = { "getDeployerConfigurationsOperation", "getDeployerConfigurationsApiOperation" })
    public Operation<?, ?> getDeployerConfigurationsOperation()
    {
        return new GetDeployerConfigurationsOperation();
    }

    /**
     * Deployment history items.
     */
    @Bean(name = { "getDeploymentHistoryItemsOperation", "getDeploymentHistoryItemsApiOperation" })
    public Operation<?, ?> getDeploymentHistoryItemsOperation()
    {
        return new GetDeploymentHistoryItemsOperation();
    }

    /**
     * Single directory provider lookup.
     */
    @Bean(name = { "getDirectoryProviderOperation", "getDirectoryProviderApiOperation" })
    public Operation<?, ?> getDirectoryProviderOperation()
    {
        return new GetDirectoryProviderOperation();
    }

    /**
     * Directory provider list.
     */
    @Bean(name = { "getDirectoryProvidersOperation", "getDirectoryProvidersApiOperation" })
    public Operation<?, ?> getDirectoryProvidersOperation()
    {
        return new GetDirectoryProvidersOperation();
    }

    /**
     * Single email config lookup.
     */
    @Bean(name = { "getEmailConfigOperation", "getEmailConfigApiOperation" })
    public Operation<?, ?> getEmailConfigOperation()
    {
        return new GetEmailConfigOperation();
    }

    /**
     * Email config list.
     */
    @Bean(name = { "getEmailConfigsOperation", "getEmailConfigsApiOperation" })
    public Operation<?, ?> getEmailConfigsOperation()
    {
        return new GetEmailConfigsOperation();
    }

    /**
     * Single email notifier lookup.
     */
    @Bean(name = { "getEmailNotifierOperation", "getEmailNotifierApiOperation" })
    public Operation<?, ?> getEmailNotifierOperation()
    {
        return new GetEmailNotifierOperation();
    }

    /**
     * Email notifier list.
     */
    @Bean(name = { "getEmailNotifiersOperation", "getEmailNotifiersApiOperation" })
    public Operation<?, ?> getEmailNotifiersOperation()
    {
        return new GetEmailNotifiersOperation();
    }

    /**
     * One of three get-named beans that set a mode; this one and getEntityChangeOperation use
     * READ.
     */
    @Bean(name = { "getEntityChangeDetailsOperation", "getEntityChangeDetailsApiOperation" })
    public Operation<?, ?> getEntityChangeDetailsOperation()
    {
        Operation<?, ?> operation = new GetEntityChangeDetailsOperation();
        operation.setMode(CrudMode.READ);
        return operation;
    }

    /**
     * READ, like the details bean above.
     */
    @Bean(name = { "getEntityChangeOperation", "getEntityChangeApiOperation" })
    public Operation<?, ?> getEntityChangeOperation()
    {
        Operation<?, ?> operation = new GetEntityChangeOperation();
        operation.setMode(CrudMode.READ);
        return operation;
    }

    /**
     * Two explicit names, entityOperationsHelper and entityHelper, so the method name
     * getEntityHelper is not itself a bean name.
     */
    @Bean(name = { "entityOperationsHelper", "entityHelper" })
    public EntityHelper getEntityHelper()
    {
        return new EntityHelperImpl();
    }

    /**
     * Entity path lookup.
     */
    @Bean(name = { "getEntityPathOperation", "getEntityPathApiOperation" })
    public Operation<?, ?> getEntityPathOperation()
    {
        return new GetEntityPathOperation();
    }

    /**
     * Applications in an environment.
     */
    @Bean(name = { "getEnvironmentApplicationsOperation", "getEnvironmentApplicationsApiOperation" })
    public Operation<?, ?> getEnvironmentApplicationsOperation()
    {
        return new GetEnvironmentApplicationsOperation();
    }

    /**
     * Single environment inventory item.
     */
    @Bean(name = { "getEnvironmentInventoryItemOperation", "getEnvironmentInventoryItemApiOperation" })
    public Operation<?, ?> getEnvironmentInventoryItemOperation()
    {
        return new GetEnvironmentInventoryItemOperation();
    }

    /**
     * Environment inventory item list.
     */
    @Bean(name = { "getEnvironmentInventoryItemsOperation", "getEnvironmentInventoryItemsApiOperation" })
    public Operation<?, ?> getEnvironmentInventoryItemsOperation()
    {
        return new GetEnvironmentInventoryItemsOperation();
    }

    /**
     * Environment inventory.
     */
    @Bean(name = { "getEnvironmentInventoryOperation", "getEnvironmentInventoryApiOperation" })
    public Operation<?, ?> getEnvironmentInventoryOperation()
    {
        return new GetEnvironmentInventoryOperation();
    }

    /**
     * Single environment lookup.
     */
    @Bean(name = { "getEnvironmentOperation", "getEnvironmentApiOperation" })
    public Operation<?, ?> getEnvironmentOperation()
    {
        return new GetEnvironmentOperation();
    }

    /**
     * Environment list.
     */
    @Bean(name = { "getEnvironmentsOperation", "getEnvironmentsApiOperation" })
    public Operation<?, ?> getEnvironmentsOperation()
    {
        return new GetEnvironmentsOperation();
    }

    /**
     * Single environment template lookup.
     */
    @Bean(name = { "getEnvironmentTemplateOperation", "getEnvironmentTemplateApiOperation" })
    public Operation<?, ?> getEnvironmentTemplateOperation()
    {
        return new GetEnvironmentTemplateOperation();
    }

    /**
     * Environment template list.
     */
    @Bean(name = { "getEnvironmentTemplatesOperation", "getEnvironmentTemplatesApiOperation" })
    public Operation<?, ?> getEnvironmentTemplatesOperation()
    {
        return new GetEnvironmentTemplatesOperation();
    }

    /**
     * Environment template tier maps.
     */
    @Bean(name = { "getEnvironmentTemplateTierMapsOperation", "getEnvironmentTemplateTierMapsApiOperation" })
    public Operation<?, ?> getEnvironmentTemplateTierMapsOperation()
    {
        return new GetEnvironmentTemplateTierMapsOperation();
    }

    /**
     * Single environment template tier.
     */
    @Bean(name = { "getEnvironmentTemplateTierOperation", "getEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> getEnvironmentTemplateTierOperation()
    {
        return new GetEnvironmentTemplateTierOperation();
    }

    /**
     * Environment template tier list.
     */
    @Bean(name = { "getEnvironmentTemplateTiersOperation", "getEnvironmentTemplateTiersApiOperation" })
    public Operation<?, ?> getEnvironmentTemplateTiersOperation()
    {
        return new GetEnvironmentTemplateTiersOperation();
    }

    /**
     * Single environment tier.
     */
    @Bean(name = { "getEnvironmentTierOperation", "getEnvironmentTierApiOperation" })
    public Operation<?, ?> getEnvironmentTierOperation()
    {
        return new GetEnvironmentTierOperation();
    }

    /**
     * Environment tier list.
     */
    @Bean(name = { "getEnvironmentTiersOperation", "getEnvironmentTiersApiOperation" })
    public Operation<?, ?> getEnvironmentTiersOperation()
    {
        return new GetEnvironmentTiersOperation();
    }

    /**
     * Single event subscription.
     */
    @Bean(name = { "getEventSubscriptionOperation", "getEventSubscriptionApiOperation" })
    public Operation<?, ?> getEventSubscriptionOperation()
    {
        return new GetEventSubscriptionOperation();
    }

    /**
     * Event subscription list.
     */
    @Bean(name = { "getEventSubscriptionsOperation", "getEventSubscriptionsApiOperation" })
    public Operation<?, ?> getEventSubscriptionsOperation()
    {
        return new GetEventSubscriptionsOperation();
    }

    /**
     * Single flow lookup.
     */
    @Bean(name = { "getFlowOperation", "getFlowApiOperation" })
    public Operation<?, ?> getFlowOperation()
    {
        return new GetFlowOperation();
    }

    /**
     * Flow runtime details.
     */
    @Bean(name = { "getFlowRuntimeDetailsOperation", "getFlowRuntimeDetailsApiOperation" })
    public Operation<?, ?> getFlowRuntimeDetailsOperation()
    {
        return new GetFlowRuntimeDetailsOperation();
    }

    /**
     * Flow list.
     */
    @Bean(name = { "getFlowsOperation", "getFlowsApiOperation" })
    public Operation<?, ?> getFlowsOperation()
    {
        return new GetFlowsOperation();
    }

    /**
     * Single flow state.
     */
    @Bean(name = { "getFlowStateOperation", "getFlowStateApiOperation" })
    public Operation<?, ?> getFlowStateOperation()
    {
        return new GetFlowStateOperation();
    }

    /**
     * Flow state list.
     */
    @Bean(name = { "getFlowStatesOperation", "getFlowStatesApiOperation" })
    public Operation<?, ?> getFlowStatesOperation()
    {
        return new GetFlowStatesOperation();
    }

    /**
     * Single flow transition.
     */
    @Bean(name = { "getFlowTransitionOperation", "getFlowTransitionApiOperation" })
    public Operation<?, ?> getFlowTransitionOperation()
    {
        return new GetFlowTransitionOperation();
    }

    /**
     * Flow transition list.
     */
    @Bean(name = { "getFlowTransitionsOperation", "getFlowTransitionsApiOperation" })
    public Operation<?, ?> getFlowTransitionsOperation()
    {
        return new GetFlowTransitionsOperation();
    }

    /**
     * Single formal parameter.
     */
    @Bean(name = { "getFormalParameterOperation", "getFormalParameterApiOperation" })
    public Operation<?, ?> getFormalParameterOperation()
    {
        return new GetFormalParameterOperation();
    }

    /**
     * Formal parameter options.
     */
    @Bean(name = { "getFormalParameterOptionsOperation", "getFormalParameterOptionsApiOperation" })
    public Operation<?, ?> getFormalParameterOptionsOperation()
    {
        return new GetFormalParameterOptionsOperation();
    }

    /**
     * Formal parameter list.
     */
    @Bean(name = { "getFormalParametersOperation", "getFormalParametersApiOperation" })
    public Operation<?, ?> getFormalParametersOperation()
    {
        return new GetFormalParametersOperation();
    }

    /**
     * Full credential, a different class from getCredentialOperation.
     */
    @Bean(name = { "getFullCredentialOperation", "getFullCredentialApiOperation" })
    public Operation<?, ?> getFullCredentialOperation()
    {
        return new GetFullCredentialOperation();
    }

    /**
     * Single gateway.
     */
    @Bean(name = { "getGatewayOperation", "getGatewayApiOperation" })
    public Operation<?, ?> getGatewayOperation()
    {
        return new GetGatewayOperation();
    }

    /**
     * Gateway list.
     */
    @Bean(name = { "getGatewaysOperation", "getGatewaysApiOperation" })
    public Operation<?, ?> getGatewaysOperation()
    {
        return new GetGatewaysOperation();
    }

    /**
     * Single group.
     */
    @Bean(name = { "getGroupOperation", "getGroupApiOperation" })
    public Operation<?, ?> getGroupOperation()
    {
        return new GetGroupOperation();
    }

    /**
     * Group list.
     */
    @Bean(name = { "getGroupsOperation", "getGroupsApiOperation" })
    public Operation<?, ?> getGroupsOperation()
    {
        return new GetGroupsOperation();
    }

    /**
     * Single hook.
     */
    @Bean(name = { "getHookOperation", "getHookApiOperation" })
    public Operation<?, ?> getHookOperation()
    {
        return new GetHookOperation();
    }

    /**
     * Hook list.
     */
    @Bean(name = { "getHooksOperation", "getHooksApiOperation" })
    public Operation<?, ?> getHooksOperation()
    {
        return new GetHooksOperation();
    }

    /**
     * Job details.
     */
    @Bean(name = { "getJobDetailsOperation", "getJobDetailsApiOperation" })
    public Operation<?, ?> getJobDetailsOperation()
    {
        return new GetJobDetailsOperation();
    }

    /**
     * Job info, a separate class from the details bean.
     */
    @Bean(name = { "getJobInfoOperation", "getJobInfoApiOperation" })
    public Operation<?, ?> getJobInfoOperation()
    {
        return new GetJobInfoOperation();
    }

    /**
     * Job notes.
     */
    @Bean(name = { "getJobNotesOperation", "getJobNotesApiOperation" })
    public Operation<?, ?> getJobNotesOperation()
    {
        return new GetJobNotesOperation();
    }

    /**
     * Jobs for a schedule.
     */
    @Bean(name = { "getJobsForScheduleOperation", "getJobsForScheduleApiOperation" })
    public Operation<?, ?> getJobsForScheduleOperation()
    {
        return new GetJobsForScheduleOperation();
    }

    /**
     * Job list.
     */
    @Bean(name = { "getJobsOperation", "getJobsApiOperation" })
    public Operation<?, ?> getJobsOperation()
    {
        return new GetJobsOperation();
    }

    /**
     * Job status.
     */
    @Bean(name = { "getJobStatusOperation", "getJobStatusApiOperation" })
    public Operation<?, ?> getJobStatusOperation()
    {
        return new GetJobStatusOperation();
    }

    /**
     * Job step details.
     */
    @Bean(name = { "getJobStepDetailsOperation", "getJobStepDetailsApiOperation" })
    public Operation<?, ?> getJobStepDetailsOperation()
    {
        return new GetJobStepDetailsOperation();
    }

    /**
     * Job step status.
     */
    @Bean(name = { "getJobStepStatusOperation", "getJobStepStatusApiOperation" })
    public Operation<?, ?> getJobStepStatusOperation()
    {
        return new GetJobStepStatusOperation();
    }

    /**
     * Job summaries.
     */
    @Bean(name = { "getJobSummariesOperation", "getJobSummariesApiOperation" })
    public Operation<?, ?> getJobSummariesOperation()
    {
        return new GetJobSummariesOperation();
    }

    /**
     * Single job summary.
     */
    @Bean(name = { "getJobSummaryOperation", "getJobSummaryApiOperation" })
    public Operation<?, ?> getJobSummaryOperation()
    {
        return new GetJobSummaryOperation();
    }

    /**
     * Short-form names over the GetLicenseApiOperation class.
     */
    @Bean(name = { "getLicenseOperation", "getLicenseApiOperation" })
    public Operation<?, ?> getLicenseOperation()
    {
        return new GetLicenseApiOperation();
    }

    /**
     * Short-form names over GetLicensesApiOperation.
     */
    @Bean(name = { "getLicensesOperation", "getLicensesApiOperation" })
    public Operation<?, ?> getLicensesOperation()
    {
        return new GetLicensesApiOperation();
    }

    /**
     * License usage.
     */
    @Bean(name = { "getLicenseUsageOperation", "getLicenseUsageApiOperation" })
    public Operation<?, ?> getLicenseUsageOperation()
    {
        return new GetLicenseUsageOperation();
    }

    /**
     * Single note.
     */
    @Bean(name = { "getNoteOperation", "getNoteApiOperation" })
    public Operation<?, ?> getNoteOperation()
    {
        return new GetNoteOperation();
    }

    /**
     * Note list.
     */
    @Bean(name = { "getNotesOperation", "getNotesApiOperation" })
    public Operation<?, ?> getNotesOperation()
    {
        return new GetNotesOperation();
    }

    /**
     * Object retrieval.
     */
    @Bean(name = { "getObjectsOperation", "getObjectsApiOperation" })
    public Operation<?, ?> getObjectsOperation()
    {
        return new GetObjectsOperation();
    }

    /**
     * The only get-named bean given CREATE rather than READ or no mode.
     */
    @Bean(name = { "getPartialApplicationRevisionOperation", "getPartialApplicationRevisionApiOperation" })
    public Operation<?, ?> getPartialApplicationRevisionOperation()
    {
        Operation<?, ?> operation = new GetPartialApplicationRevisionOperation();
        operation.setMode(CrudMode.CREATE);
        return operation;
    }

    /**
     * Single pipeline.
     */
    @Bean(name = { "getPipelineOperation", "getPipelineApiOperation" })
    public Operation<?, ?> getPipelineOperation()
    {
        return new GetPipelineOperation();
    }

    /**
     * Pipeline runtime details.
     */
    @Bean(name = { "getPipelineRuntimeDetailsOperation", "getPipelineRuntimeDetailsApiOperation" })
    public Operation<?, ?> getPipelineRuntimeDetailsOperation()
    {
        return new GetPipelineRuntimeDetailsOperation();
    }

    /**
     * Pipeline runtimes.
     */
    @Bean(name = { "getPipelineRuntimesOperation", "getPipelineRuntimesApiOperation" })
    public Operation<?, ?> getPipelineRuntimesOperation()
    {
        return new GetPipelineRuntimesOperation();
    }

    /**
     * Pipeline list.
     */
    @Bean(name = { "getPipelinesOperation", "getPipelinesApiOperation" })
    public Operation<?, ?> getPipelinesOperation()
    {
        return new GetPipelinesOperation();
    }

    /**
     * Deployer tasks of a stage runtime.
     */
    @Bean(name = { "getPipelineStageRuntimeDeployerTasksOperation", "getPipelineStageRuntimeDeployerTasksApiOperation" })
    public Operation<?, ?> getPipelineStageRuntimeDeployerTasksOperation()
    {
        return new GetPipelineStageRuntimeDeployerTasksOperation();
    }

    /**
     * Tasks of a stage runtime.
     */
    @Bean(name = { "getPipelineStageRuntimeTasksOperation", "getPipelineStageRuntimeTasksApiOperation" })
    public Operation<?, ?> getPipelineStageRuntimeTasksOperation()
    {
        return new GetPipelineStageRuntimeTasksOperation();
    }

    /**
     * Single plugin.
     */
    @Bean(name = { "getPluginOperation", "getPluginApiOperation" })
    public Operation<?, ?> getPluginOperation()
    {
        return new GetPluginOperation();
    }

    /**
     * Plugin list.
     */
    @Bean(name = { "getPluginsOperation", "getPluginsApiOperation" })
    public Operation<?, ?> getPluginsOperation()
    {
        return new GetPluginsOperation();
    }

    /**
     * Single procedure.
     */
    @Bean(name = { "getProcedureOperation", "getProcedureApiOperation" })
    public Operation<?, ?> getProcedureOperation()
    {
        return new GetProcedureOperation();
    }

    /**
     * Procedure list.
     */
    @Bean(name = { "getProceduresOperation", "getProceduresApiOperation" })
    public Operation<?, ?> getProceduresOperation()
    {
        return new GetProceduresOperation();
    }

    /**
     * Process dependencies.
     */
    @Bean(name = { "getProcessDependenciesOperation", "getProcessDependenciesApiOperation" })
    public Operation<?, ?> getProcessDependenciesOperation()
    {
        return new GetProcessDependenciesOperation();
    }

    /**
     * Process list.
     */
    @Bean(name = { "getProcessesOperation", "getProcessesApiOperation" })
    public Operation<?, ?> getProcessesOperation()
    {
        return new GetProcessesOperation();
    }

    /**
     * Single process.
     */
    @Bean(name = { "getProcessOperation", "getProcessApiOperation" })
    public Operation<?, ?> getProcessOperation()
    {
        return new GetProcessOperation();
    }

    /**
     * Single process step.
     */
    @Bean(name = { "getProcessStepOperation", "getProcessStepApiOperation" })
    public Operation<?, ?> getProcessStepOperation()
    {
        return new GetProcessStepOperation();
    }

    /**
     * Process step list.
     */
    @Bean(name = { "getProcessStepsOperation", "getProcessStepsApiOperation" })
    public Operation<?, ?> getProcessStepsOperation()
    {
        return new GetProcessStepsOperation();
    }

    /**
     * Single project.
     */
    @Bean(name = { "getProjectOperation", "getProjectApiOperation" })
    public Operation<?, ?> getProjectOperation()
    {
        return new GetProjectOperation();
    }

    /**
     * Project list.
     */
    @Bean(name = { "getProjectsOperation", "getProjectsApiOperation" })
    public Operation<?, ?> getProjectsOperation()
    {
        return new GetProjectsOperation();
    }

    /**
     * Property list.
     */
    @Bean(name = { "getPropertiesOperation", "getPropertiesApiOperation" })
    public Operation<?, ?> getPropertiesOperation()
    {
        return new GetPropertiesOperation();
    }

    /**
     * Single property.
     */
    @Bean(name = { "getPropertyOperation", "getPropertyApiOperation" })
    public Operation<?, ?> getPropertyOperation()
    {
        return new GetPropertyOperation();
    }

    /**
     * Single release.
     */
    @Bean(name = { "getReleaseOperation", "getReleaseApiOperation" })
    public Operation<?, ?> getReleaseOperation()
    {
        return new GetReleaseOperation();
    }

    /**
     * Release list.
     */
    @Bean(name = { "getReleasesOperation", "getReleasesApiOperation" })
    public Operation<?, ?> getReleasesOperation()
    {
        return new GetReleasesOperation();
    }

    /**
     * Repository list.
     */
    @Bean(name = { "getRepositoriesOperation", "getRepositoriesApiOperation" })
    public Operation<?, ?> getRepositoriesOperation()
    {
        return new GetRepositoriesOperation();
    }

    /**
     * Single repository.
     */
    @Bean(name = { "getRepositoryOperation", "getRepositoryApiOperation" })
    public Operation<?, ?> getRepositoryOperation()
    {
        return new GetRepositoryOperation();
    }

    /**
     * Single resource.
     */
    @Bean(name = { "getResourceOperation", "getResourceApiOperation" })
    public Operation<?, ?> getResourceOperation()
    {
        return new GetResourceOperation();
    }

    /**
     * Single resource pool.
     */
    @Bean(name = { "getResourcePoolOperation", "getResourcePoolApiOperation" })
    public Operation<?, ?> getResourcePoolOperation()
    {
        return new GetResourcePoolOperation();
    }

    /**
     * Resource pools in an environment tier.
     */
    @Bean(name = { "getResourcePoolsInEnvironmentTierOperation", "getResourcePoolsInEnvironmentTierApiOperation" })
    public Operation<?, ?> getResourcePoolsInEnvironmentTierOperation()
    {
        return new GetResourcePoolsInEnvironmentTierOperation();
    }

    /**
     * Resource pool list.
     */
    @Bean(name = { "getResourcePoolsOperation", "getResourcePoolsApiOperation" })
    public Operation<?, ?> getResourcePoolsOperation()
    {
        return new GetResourcePoolsOperation();
    }

    /**
     * Resources in an environment template tier.
     */
    @Bean(name = { "getResourcesInEnvironmentTemplateTierOperation", "getResourcesInEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> getResourcesInEnvironmentTemplateTierOperation()
    {
        return new GetResourcesInEnvironmentTemplateTierOperation();
    }

    /**
     * Resources in an environment tier.
     */
    @Bean(name = { "getResourcesInEnvironmentTierOperation", "getResourcesInEnvironmentTierApiOperation" })
    public Operation<?, ?> getResourcesInEnvironmentTierOperation()
    {
        return new GetResourcesInEnvironmentTierOperation();
    }

    /**
     * Resources in a pool.
     */
    @Bean(name = { "getResourcesInPoolOperation", "getResourcesInPoolApiOperation" })
    public Operation<?, ?> getResourcesInPoolOperation()
    {
        return new GetResourcesInPoolOperation();
    }

    /**
     * Resource list.
     */
    @Bean(name = { "getResourcesOperation", "getResourcesApiOperation" })
    public Operation<?, ?> getResourcesOperation()
    {
        return new GetResourcesOperation();
    }

    /**
     * Single resource template.
     */
    @Bean(name = { "getResourceTemplateOperation", "getResourceTemplateApiOperation" })
    public Operation<?, ?> getResourceTemplateOperation()
    {
        return new GetResourceTemplateOperation();
    }

    /**
     * Resource templates in an environment template tier.
     */
    @Bean(name = { "getResourceTemplatesInEnvironmentTemplateTierOperation", "getResourceTemplatesInEnvironmentTemplateTierApiOperation" })
    public Operation<?, ?> getResourceTemplatesInEnvironmentTemplateTierOperation()
    {
        return new GetResourceTemplatesInEnvironmentTemplateTierOperation();
    }

    /**
     * Resource template list.
     */
    @Bean(name = { "getResourceTemplatesOperation", "getResourceTemplatesApiOperation" })
    public Operation<?, ?> getResourceTemplatesOperation()
    {
        return new GetResourceTemplatesOperation();
    }

    /**
     * Resource usage.
     */
    @Bean(name = { "getResourceUsageOperation", "getResourceUsageApiOperation" })
    public Operation<?, ?> getResourceUsageOperation()
    {
        return new GetResourceUsageOperation();
    }

    /**
     * Retrieved artifacts.
     */
    @Bean(name = { "getRetrievedArtifactsOperation", "getRetrievedArtifactsApiOperation" })
    public Operation<?, ?> getRetrievedArtifactsOperation()
    {
        return new GetRetrievedArtifactsOperation();
    }

    /**
     * Single schedule.
     */
    @Bean(name = { "getScheduleOperation", "getScheduleApiOperation" })
    public Operation<?, ?> getScheduleOperation()
    {
        return new GetScheduleOperation();
    }

    /**
     * Schedule list.
     */
    @Bean(name = { "getSchedulesOperation", "getSchedulesApiOperation" })
    public Operation<?, ?> getSchedulesOperation()
    {
        return new GetSchedulesOperation();
    }

    /**
     * Server info.
     */
    @Bean(name = { "getServerInfoOperation", "getServerInfoApiOperation" })
    public Operation<?, ?> getServerInfoOperation()
    {
        return new GetServerInfoOperation();
    }

    /**
     * Server status.
     */
    @Bean(name = { "getServerStatusOperation", "getServerStatusApiOperation" })
    public Operation<?, ?> getServerStatusOperation()
    {
        return new GetServerStatusOperation();
    }

    /**
     * Snapshot environments.
     */
    @Bean(name = { "getSnapshotEnvironmentsOperation", "getSnapshotEnvironmentsApiOperation" })
    public Operation<?, ?> getSnapshotEnvironmentsOperation()
    {
        return new GetSnapshotEnvironmentsOperation();
    }

    /**
     * Single snapshot.
     */
    @Bean(name = { "getSnapshotOperation", "getSnapshotApiOperation" })
    public Operation<?, ?> getSnapshotOperation()
    {
        return new GetSnapshotOperation();
    }

    /**
     * Snapshot list.
     */
    @Bean(name = { "getSnapshotsOperation", "getSnapshotsApiOperation" })
    public Operation<?, ?> getSnapshotsOperation()
    {
        return new GetSnapshotsOperation();
    }

    /**
     * Single stage.
     */
    @Bean(name = { "getStageOperation", "getStageApiOperation" })
    public Operation<?, ?> getStageOperation()
    {
        return new GetStageOperation();
    }

    /**
     * Stage list.
     */
    @Bean(name = { "getStagesOperation", "getStagesApiOperation" })
    public Operation<?, ?> getStagesOperation()
    {
        return new GetStagesOperation();
    }

    /**
     * Single state definition.
     */
    @Bean(name = { "getStateDefinitionOperation", "getStateDefinitionApiOperation" })
    public Operation<?, ?> getStateDefinitionOperation()
    {
        return new GetStateDefinitionOperation();
    }

    /**
     * State definition list.
     */
    @Bean(name = { "getStateDefinitionsOperation", "getStateDefinitionsApiOperation" })
    public Operation<?, ?> getStateDefinitionsOperation()
    {
        return new GetStateDefinitionsOperation();
    }

    /**
     * Single state.
     */
    @Bean(name = { "getStateOperation", "getStateApiOperation" })
    public Operation<?, ?> getStateOperation()
    {
        return new GetStateOperation();
    }

    /**
     * State list.
     */
    @Bean(name = { "getStatesOperation", "getStatesApiOperation" })
    public Operation<?, ?> getStatesOperation()
    {
        return new GetStatesOperation();
    }

    /**
     * Single step.
     */
    @Bean(name = { "getStepOperation", "getStepApiOperation" })
    public Operation<?, ?> getStepOperation()
    {
        return new GetStepOperation();
    }

    /**
     * Step list.
     */
    @Bean(name = { "getStepsOperation", "getStepsApiOperation" })
    public Operation<?, ?> getStepsOperation()
    {
        return new GetStepsOperation();
    }

    /**
     * Single task.
     */
    @Bean(name = { "getTaskOperation", "getTaskApiOperation" })
    public Operation<?, ?> getTaskOperation()
    {
        return new GetTaskOperation();
    }

    /**
     * Task list.
     */
    @Bean(name = { "getTasksOperation", "getTasksApiOperation" })
    public Operation<?, ?> getTasksOperation()
    {
        return new GetTasksOperation();
    }

    /**
     * Tier map list.
     */
    @Bean(name = { "getTierMapsOperation", "getTierMapsApiOperation" })
    public Operation<?, ?> getTierMapsOperation()
    {
        return new GetTierMapsOperation();
    }

    /**
     * Single transition definition.
     */
    @Bean(name = { "getTransitionDefinitionOperation", "getTransitionDefinitionApiOperation" })
    public Operation<?, ?> getTransitionDefinitionOperation()
    {
        return new GetTransitionDefinitionOperation();
    }

    /**
     * Transition definition list.
     */
    @Bean(name = { "getTransitionDefinitionsOperation", "getTransitionDefinitionsApiOperation" })
    public Operation<?, ?> getTransitionDefinitionsOperation()
    {
        return new GetTransitionDefinitionsOperation();
    }

    /**
     * Single transition.
     */
    @Bean(name = { "getTransitionOperation", "getTransitionApiOperation" })
    public Operation<?, ?> getTransitionOperation()
    {
        return new GetTransitionOperation();
    }

    /**
     * Transition list.
     */
    @Bean(name = { "getTransitionsOperation", "getTransitionsApiOperation" })
    public Operation<?, ?> getTransitionsOperation()
    {
        return new GetTransitionsOperation();
    }

    /**
     * Single user.
     */
    @Bean(name = { "getUserOperation", "getUserApiOperation" })
    public Operation<?, ?> getUserOperation()
    {
        return new GetUserOperation();
    }

    /**
     * User list.
     */
    @Bean(name = { "getUsersOperation", "getUsersApiOperation" })
    public Operation<?, ?> getUsersOperation()
    {
        return new GetUsersOperation();
    }

    /**
     * Versions.
     */
    @Bean(name = { "getVersionsOperation", "getVersionsApiOperation" })
    public Operation<?, ?> getVersionsOperation()
    {
        return new GetVersionsOperation();
    }

    /**
     * Single workflow definition.
     */
    @Bean(name = { "getWorkflowDefinitionOperation", "getWorkflowDefinitionApiOperation" })
    public Operation<?, ?> getWorkflowDefinitionOperation()
    {
        return new GetWorkflowDefinitionOperation();
    }

    /**
     * Workflow definition list.
     */
    @Bean(name = { "getWorkflowDefinitionsOperation", "getWorkflowDefinitionsApiOperation" })
    public Operation<?, ?> getWorkflowDefinitionsOperation()
    {
        return new GetWorkflowDefinitionsOperation();
    }

    /**
     * Single workflow.
     */
    @Bean(name = { "getWorkflowOperation", "getWorkflowApiOperation" })
    public Operation<?, ?> getWorkflowOperation()
    {
        return new GetWorkflowOperation();
    }

    /**
     * Workflow list.
     */
    @Bean(name = { "getWorkflowsOperation", "getWorkflowsApiOperation" })
    public Operation<?, ?> getWorkflowsOperation()
    {
        return new GetWorkflowsOperation();
    }

    /**
     * Single workspace.
     */
    @Bean(name = { "getWorkspaceOperation", "getWorkspaceApiOperation" })
    public Operation<?, ?> getWorkspaceOperation()
    {
        return new GetWorkspaceOperation();
    }

    /**
     * Workspace list.
     */
    @Bean(name = { "getWorkspacesOperation", "getWorkspacesApiOperation" })
    public Operation<?, ?> getWorkspacesOperation()
    {
        return new GetWorkspacesOperation();
    }

    /**
     * Single zone.
     */
    @Bean(name = { "getZoneOperation", "getZoneApiOperation" })
    public Operation<?, ?> getZoneOperation()
    {
        return new GetZoneOperation();
    }

    /**
     * Zone list, the last of the get* beans.
     */
    @Bean(name = { "getZonesOperation", "getZonesApiOperation" })
    public Operation<?, ?> getZonesOperation()
    {
        return new GetZonesOperation();
    }

    /**
     * Marked UPDATE; getDatabaseConfigurationOperation, the matching reader, sets no mode.
     */
    @Bean(name = { "setDatabaseConfigurationOperation", "setDatabaseConfigurationApiOperation" })
    public Operation<?, ?> setDatabaseConfigurationOperation()
    {
        Operation<?, ?> operation = new SetDatabaseConfigurationOperation();
        operation.setMode(CrudMode.UPDATE);
        return operation;
    }

    /**
     * Job rename, a separate class from modifyJobOperation.
     */
    @Bean(name = { "setJobNameOperation", "setJobNameApiOperation" })
    public Operation<?, ?> setJobNameOperation()
    {
        return new SetJobNameOperation();
    }

    /**
     * Log level change, with no mode set.
     */
    @Bean(name = { "setLogLevelOperation", "setLogLevelApiOperation" })
    public Operation<?, ?> setLogLevelOperation()
    {
        return new SetLogLevelOperation();
    }

    /**
     * Property set, a class distinct from the create, modify and increment property beans, with no
     * mode set.
     */
    @Bean(name = { "setPropertyOperation", "setPropertyApiOperation" })
    public Operation<?, ?> setPropertyOperation()
    {
        return new SetPropertyOperation();
    }
}
