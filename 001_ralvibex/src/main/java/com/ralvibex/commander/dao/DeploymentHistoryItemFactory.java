package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.DeploymentDetailsItem;
import com.ralvibex.domain.DeploymentHistoryItem;
import com.ralvibex.domain.DeploymentHistoryItemImpl;
import com.ralvibex.domain.EntityRevision;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records and finds the deployments of applications to environments.
 */
public class DeploymentHistoryItemFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ComponentFactory m_componentFactory;
    @Lazywired
    private EntityRevisionFactory m_entityRevisionFactory;

    /**
     * Records a deployment, now: the process of the application, or of the revision of it the
     * snapshot keeps, run by the job on the environment.
     *
     * @param details the components deployed, or null for those the process's steps deploy
     */
    @NotNull
    public DeploymentHistoryItem create(@NotNull Application application, @NotNull Environment environment,
                                        @Nullable Snapshot snapshot, @NotNull Process process, boolean smartDeploy,
                                        @Nullable Job job, @Nullable Collection<DeploymentDetailsItem> details) {
        DeploymentHistoryItemImpl item = new DeploymentHistoryItemImpl(environment, application, process);
        EntityRevision revision = application.getRevisionId() == null ? null
                : m_entityRevisionFactory.findById(application.getRevisionId());
        item.setHeadApplicationId(revision == null ? application.getId() : revision.getApplication().getId());
        item.setSnapshotName(snapshot == null ? null : snapshot.getName());
        item.setSmartDeploy(smartDeploy);
        item.setJob(job);
        item.getDeploymentDetailsItems().addAll(details != null ? details : deployedComponents(application, process));
        return m_dao.store(item);
    }

    /**
     * The components whose processes the steps of the process run, with those processes.
     */
    @NotNull
    private List<DeploymentDetailsItem> deployedComponents(@NotNull Application application, @NotNull Process process) {
        List<DeploymentDetailsItem> details = new ArrayList<>();
        for (ProcessStep step : process.getProcessSteps()) {
            Component component = StringUtil.isEmpty(step.getSubcomponent()) ? null
                    : StringUtil.isEmpty(step.getSubcomponentApplication()) ? application.getProject().getComponent(step.getSubcomponent())
                    : application.getComponent(step.getSubcomponent());
            Process componentProcess = component == null || step.getSubcomponentProcess() == null ? null
                    : m_componentFactory.resolveComponent(component).getProcess(step.getSubcomponentProcess());
            if (componentProcess != null) {
                details.add(new DeploymentDetailsItem(component, componentProcess));
            }
        }
        return details;
    }

    /**
     * The deployments, newest first, to the environment, of the application, its process and its
     * snapshot, each of them when given.
     *
     * @param latest true for only the newest deployment of each application to each environment
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public Collection<DeploymentHistoryItem> findByKeys(@Nullable Environment environment, @Nullable Application application,
                                                        @Nullable Process process, @Nullable Snapshot snapshot,
                                                        @Nullable Boolean latest) {
        Criteria criteria = m_dao.criteria(DeploymentHistoryItemImpl.class).addOrder(Order.desc("modifyDate.date"));
        if (environment != null) {
            criteria.add(Restrictions.eq("environment", environment));
        }
        if (application != null) {
            criteria.add(Restrictions.eq("headApplicationId", application.getId()));
        }
        if (process != null) {
            criteria.add(Restrictions.eq("applicationProcessName", process.getName()));
        }
        if (snapshot != null) {
            criteria.add(Restrictions.eq("snapshotName", snapshot.getName()));
        }
        List<DeploymentHistoryItem> items = criteria.list();
        if (Boolean.TRUE.equals(latest)) {
            Set<List<Object>> seen = new HashSet<>();
            items.removeIf(item -> !seen.add(List.of(item.getEnvironment().getId(), String.valueOf(item.getHeadApplicationId()))));
        }
        return items;
    }
}
