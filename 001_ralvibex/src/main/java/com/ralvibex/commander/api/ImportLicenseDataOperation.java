/*
 * Imports licenses from XML license text. Each parsed license must name a customer, product and
 * feature, replaces any stored license for the same product and feature, and has its bean
 * properties and extra properties copied onto a new entity, which the license manager must then
 * accept as valid. If the new license allows only registered hosts while concurrent agents exist,
 * the nested updater reassigns agents as registered and the host-count cache trigger fires. Every
 * failure inside the loop, including the checks thrown there, is rewrapped as an
 * InvalidLicenseData error. After the operation, post fires the license cache trigger.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.dao.AgentFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.license.LicenseAspect;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertyFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Agent;
import com.ralvibex.domain.AgentEntity;
import com.ralvibex.domain.AgentSettings;
import com.ralvibex.domain.AgentSettingsImpl;
import com.ralvibex.domain.License;
import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.domain.LicenseState;
import com.ralvibex.domain.Resource;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseManager;
import com.ralvibex.license.LicenseSource;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.license.XmlLicenseSource;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.Triggerable;

import java.io.StringReader;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NoLicenseRequired
public class ImportLicenseDataOperation extends AbstractLicenseOperation<ImportLicenseDataArguments, LicenseEntity> {
    /**
     * Each thread gets its BeanUtilsBean from BeanUtilsBean.getInstance() on its first get(); it
     * is used only to copy the parsed license's properties onto the new entity.
     */
    private static final ThreadLocal<BeanUtilsBean> m_beanUtils = new ThreadLocal<BeanUtilsBean>() {
        @Override
        protected BeanUtilsBean initialValue() {
            return BeanUtilsBean.getInstance();
        }
    };

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private LicenseAspect m_licenseAspect;

    @Lazywired
    private LicenseManager m_licenseManager;

    @Lazywired
    private PropertyFactory m_propertyFactory;

    /**
     * Fired by post after every import; replaceable through its setter.
     */
    @Lazywired
    private Triggerable m_clearLicenseCacheTrigger;

    /**
     * Fired only when the updater actually changed agent host types.
     */
    @Lazywired
    private Triggerable m_clearHostCountsCacheTrigger;

    @Lazywired
    private AgentFactory m_agentFactory;

    @Lazywired
    private ResourceFactory m_resourceFactory;

    @Lazywired
    private AgentManager m_agentManager;

    public ImportLicenseDataOperation() {
        super(ImportLicenseDataArguments.class);
    }

    @Override
    public void perform(@NotNull @NonNls OperationContext<ImportLicenseDataArguments, LicenseEntity> context)
            throws InterruptedException
    {
        // The superclass step runs first, before any license data is parsed.
        super.perform(context);

        ImportLicenseDataArguments args = context.getArguments();

        String data = args.getLicenseData();
        try {
            // The whole license text is parsed from memory; one source may yield several licenses,
            // each handled in turn below.
            LicenseSource source = new XmlLicenseSource(new StringReader(data), null);
            for (License xmlLicense : source.getLicenses()) {
                String productName = xmlLicense.getProductName();
                String featureName = xmlLicense.getFeatureName();

                String customerName = xmlLicense.getCustomerName();

                // Any empty name rejects the import. This exception is caught by the catch below
                // and rewrapped, so the caller sees it as the cause of an "Unable to parse" error.
                if (StringUtil.isEmpty(customerName) || StringUtil.isEmpty(productName) ||
                        StringUtil.isEmpty(featureName)) {
                    throw EcException.code(ErrorCodes.InvalidLicenseData)
                            .location(context.getArgumentSource(ArgumentName.licenseData))
                            .message("Missing customerName, productName or featureName in license.")
                            .build();
                }

                // Delete old license
                LicenseEntity license = m_licenseFactory.findLicense(productName, featureName);
                // Only one license per product and feature pair is kept, so an existing one is
                // deleted. The flush sends the delete to the database before the replacement with
                // the same product and feature is created.
                if (license != null) {
                    m_licenseFactory.delete(license);
                    m_dao.flush();
                }

                // Copy license
                license = m_licenseFactory.create(productName);
                // copyProperties(destination, source) copies each readable property of the parsed
                // license onto the matching writable property of the new entity.
                m_beanUtils.get().copyProperties(license, xmlLicense);
                Map<String, String> properties = xmlLicense.getLicenseProperties();
                // A license without extra properties gives null here and is simply skipped.
                if (properties != null) {
                    for (Map.Entry<String, String> entry : properties.entrySet()) {
                        String name = entry.getKey();
                        String value = entry.getValue();
                        m_propertyFactory.set(license.getPropertySheet(), name, value, null);
                    }
                }

                // Validity is checked only after all fields and properties are copied, so the
                // manager sees the complete entity.
                if (!m_licenseManager.isLicenseValid(license)) {
                    throw EcException.code(ErrorCodes.InvalidLicenseData)
                            .location(context.getArgumentSource(ArgumentName.licenseData))
                            .message("License data is not valid.")
                            .build();
                }

                final AgentHostTypesUpdater agentHostTypesUpdater =
                        new AgentHostTypesUpdater(license, m_agentFactory, m_resourceFactory, m_agentManager);
                // isUpdateRequired must be called before performUpdate, because it sets the flag
                // that performUpdate checks; without it the update does nothing.
                if (agentHostTypesUpdater.isUpdateRequired()) {
                    agentHostTypesUpdater.performUpdate();
                    m_clearHostCountsCacheTrigger.trigger();
                }
                // license data is valid at this point

                context.setOutcome(new SuccessWithResult<>(license));
            }
        } catch (Exception e) {
            // Catches every exception from parsing, the checks above, and the agent update, and
            // rethrows it as InvalidLicenseData with the original as its cause.
            throw EcException.code(ErrorCodes.InvalidLicenseData)
                    .cause(e)
                    .location(context.getArgumentSource(ArgumentName.licenseData))
                    .message("Unable to parse the license data: %s", e)
                    .build();
        }
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void post(@NotNull OperationContext<ImportLicenseDataArguments, LicenseEntity> context)
            throws InterruptedException
    {
        super.post(context);
        // The license cache is cleared only after the superclass post step has run.
        m_clearLicenseCacheTrigger.trigger();
    }

    public void setClearHostCountsCacheTrigger(Triggerable clearHostCountsCacheTrigger) {
        m_clearHostCountsCacheTrigger = clearHostCountsCacheTrigger;
    }

    public void setClearLicenseCacheTrigger(Triggerable clearLicenseCacheTrigger) {
        m_clearLicenseCacheTrigger = clearLicenseCacheTrigger;
    }

    public void setLicenseManager(LicenseManager licenseManager) {
        m_licenseManager = licenseManager;
    }

    /**
     * This updater only supports updating agents from Concurrent to Registered hosts.
     */
    private static class AgentHostTypesUpdater {
        /**
         * Logs under the outer operation's class name.
         */
        private static final Log log = LogFactory.getLog(ImportLicenseDataOperation.class);

        @NotNull
        private final LicenseState m_licenseState;
        private final License m_license;
        private final AgentFactory m_agentFactory;
        private final ResourceFactory m_resourceFactory;
        private final AgentManager m_agentManager;

        /**
         * Set only by isUpdateRequired and false by default, so performUpdate on a fresh updater
         * returns at once.
         */
        private boolean m_updateRequired;

        AgentHostTypesUpdater(License license, AgentFactory agentFactory, ResourceFactory resourceFactory,
                              AgentManager agentManager)
        {
            m_license = license;
            // The license state is built once from the new license and is used only by the
            // hasOnlyRegisteredHosts check.
            m_licenseState = new LicenseState(license);
            m_agentFactory = agentFactory;
            m_resourceFactory = resourceFactory;
            m_agentManager = agentManager;
        }

        /**
         * Changes the agents of all resources that are not Registered to Registered.
         * @see #isUpdateRequired() for the conditions that must first be met to perform this update
         */
        void performUpdate() throws InterruptedException {
            if (!m_updateRequired) {
                return;
            }
            // try-with-resources closes the resource iterator even if an agent assignment throws.
            try (ResultsIterator<Resource> allResources = m_resourceFactory.findAll()) {
                int updatedResourceCount = 0;
                for (Resource resource : allResources) {
                    // Every resource whose host type is anything other than REGISTERED is changed,
                    // not only concurrent ones.
                    if (resource.getHostType() != Agent.HostType.REGISTERED) {
                        AgentEntity agent = resource.getAgent();
                        assert agent != null;
                        // The agent's current settings are copied so that only the host type
                        // differs in the settings passed to assignAgent.
                        AgentSettings agentSettings = new AgentSettingsImpl(agent.getSettings());
                        agentSettings.setHostType(Agent.HostType.REGISTERED);
                        m_agentManager.assignAgent(resource, agentSettings);
                        updatedResourceCount++;
                    }
                }
                // The guard avoids formatting the message when debug logging is off.
                if (log.isDebugEnabled()) {
                    log.debug("Updated host types for %d agents", updatedResourceCount);
                }
            }
        }

        /**
         * Checks the conditions that must be met to perform this update:
         * <ul>
         *     <li>The license has registered host license compatibility enabled</li>
         *     <li>The license state allows only registered hosts</li>
         *     <li>There are currently concurrent agents</li>
         * </ul>
         */
        boolean isUpdateRequired() {
            // The flag is reset on every call, so a second check reflects the current agent
            // counts.
            m_updateRequired = false;

            // The conditions short-circuit, so the agent count query runs only when the license
            // allows registered hosts only and has compatibility enabled.
            if (m_license.isRegisteredHostLicenseCompatibilityEnabled() &&
                    m_licenseState.hasOnlyRegisteredHosts() &&
                    m_agentFactory.getCountOfHostType(Agent.HostType.CONCURRENT) > 0) {
                m_updateRequired = true;
            }

            return m_updateRequired;
        }
    }
}
