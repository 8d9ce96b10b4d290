package com.ralvibex.commander.api;

import com.ralvibex.dao.Dao;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.setting.EcSettings;
import com.ralvibex.setting.Settings;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SystemUtil;
import com.ralvibex.util.UUIDUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Abstracts common operation aspects, such as argument validation and get argument list as string.
 */
abstract class AbstractEntityChangeOperation<A extends EntityChangeArguments, R> extends EntityCrudSupport<A, R> {
    @NonNls
    static final String CHANGE_TRACKING_HARD_MAX_RECORDS_PROPERTY_NAME = "CHANGE_TRACKING_HARD_MAX_RECORDS";

    @NonNls
    public static final String COMMA_FOLLOWED_BY_OPTIONAL_SPACES_SEPARATED_PATTERN = ",\\s*";

    /**
     * Defaults to 1000 and is replaced at class load by a valid positive system property value.
     */
    static Integer CHANGE_TRACKING_HARD_MAX_RECORDS = 1000;

    private static final Log log = LogFactory.getLog(AbstractEntityChangeOperation.class);

    // Set the initial change tracking hard max records limit when the class gets autoloaded.
    static {
        // The system property is read here once per class load. Later changes to it take effect
        // only if this initializer is called again.
        initChangeTrackingMaxRecordsHardLimit();
    }

    @Lazywired
    protected Dao m_dao;

    @Lazywired
    private Settings m_settings;    

    protected AbstractEntityChangeOperation(@NotNull Class<A> cls) {
        super(cls);
    }

    /**
     * Validates the arguments, including an argument which is a group of entity types. If there are several
     * types, they have to be separated with commas (optionally followed by spaces).
     */
    @Override
    public void validateArguments(@NotNull OperationContext<A, R> context) throws InterruptedException {

        super.validateArguments(context);

        final A args = context.getArguments();

        final Long timeSince = args.getTimeSince();

        final Long timeUntil = args.getTimeUntil();

        // The range is checked only when both bounds are given, and equal bounds pass.
        if (timeUntil != null && timeSince != null && timeSince > timeUntil) {
            // SimpleDateFormat is not thread-safe, so it is created per call and used only for the
            // message. It prints a 12-hour clock with AM/PM in the default time zone.
            DateFormat format = new SimpleDateFormat("MM/dd/yyyy - hh:mm a");
            throw EcException.code(ErrorCodes.InvalidDateRange)
                    .location(context.getArgumentSource(ArgumentName.timeUntil))
                    .message(String.format("The specified start of time interval '%s' occurs after end '%s'",
                        format.format(new Date(timeSince)), format.format(new Date(timeUntil)))).build();
        }

        final String entityTypeList = args.getEntityType();
        if (entityTypeList != null) {
            // Duplicate names collapse into one entry. Because a HashSet has no fixed order, which
            // invalid name is reported is not fixed when several are invalid.
            Set<String> entityTypes = getArgumentSet(entityTypeList);
            for (String entityType : entityTypes) {
                if (EntityTypeRegistry.fromName(entityType) == null) {
                    throw EcException.code(ErrorCodes.NoSuchEntity)
                            .location(context.getArgumentSource(ArgumentName.entityTypeName))
                            .message(String.format("The specified entity type '%s' is invalid", entityType)).build();
                }
            }
        }

        String entityId = args.getEntityId();
        if (entityId != null && !UUIDUtil.isUUID(entityId)) {
            String spacesHint = "";
            // The whitespace hint appears only when the raw ID has leading or trailing whitespace
            // that trimming would remove.
            if (!entityId.trim().equals(entityId)) {
                spacesHint = " Make sure there's no spaces at the beginning or the end";
            }
            throw EcException.code(ErrorCodes.InvalidArgument)
                    .location(context.getArgumentSource(ArgumentName.entityId))
                    .message(String.format("The specified entity ID '%s' is invalid.%s", entityId, spacesHint)).build();
        }

        // This check runs after the UUID check, so a malformed ID is reported before the id/path
        // conflict.
        if (args.getEntityId() != null && args.getEntityPath() != null) {
            throw EcException.code(ErrorCodes.InvalidParameterCount)
                .location(context.getArgumentSource(ArgumentName.entityPath))
                .message(String.format("Either entity id or entity path can be provided, but not both: " +
                                "entity id: '%s',  entity path: '%s'", args.getEntityId(), args.getEntityPath())).build();
        }

    }

    /**
     * Decides whether entity changes from the audit log are displayed or skipped;
     * subclasses may override this.
     * @return true to display the changes
     */
    boolean displayAuditingChanges() {
        return true;
    }
    
    /**
     * Turns a comma-separated list of values into a quoted, joined list,
     * e.g., "entityType1", "entityType2"
     */
    protected String getArgumentListAsString(final String entityTypeList) {
        return StringUtil.quotedJoin(getArgumentSet(entityTypeList));
    }

    protected Set<String> getArgumentSet(@NotNull String argument) {
    	Set<String> argumentSet = new HashSet<String>();
        // "a, b,a" gives {"a", "b"}. Spaces before a comma are kept: "a ,b" gives {"a ", "b"}. An
        // empty argument gives {""}, and trailing empty parts are dropped by String.split.
        argumentSet.addAll(Arrays.asList(argument.split(COMMA_FOLLOWED_BY_OPTIONAL_SPACES_SEPARATED_PATTERN)));
        return argumentSet;
    }

    /**
     * Retrieve the maximum number of change tracking records to support
     * @return The max change tracking records limit
     */
    Integer getChangeTrackingMaxRecords() {
        // The max records limit value as saved in the Server Properties table.
        Integer maxRecordsServerProperty = m_settings.getInteger(EcSettings.changeTrackingMaxRecords);

        // Take the max records limit from the Server Properties table,
        // if it is valid and lower than the hard limit.
        if (maxRecordsServerProperty > 0 && maxRecordsServerProperty < CHANGE_TRACKING_HARD_MAX_RECORDS) {
            return maxRecordsServerProperty;
        }

        // Otherwise use the hard limit.
        return CHANGE_TRACKING_HARD_MAX_RECORDS;
    }

    /**
     * Returns entity type filter for the change records query
     * based on the provided operation argument, for example:
     *    ec.entity_type in ('applicationTierMap') and
     */
    protected String getEntityTypeFilter(final EntityChangeArguments args) {
        // The returned fragment ends in "and", so the caller must append another condition. An
        // empty string means no filter.
        String entityTypeFormat = " ec.entity_type in (%s) and ";
        // IE, entityType="application"
        String entityTypeList = args.getEntityType();
        if (entityTypeList == null) {
            return "";
        }
        entityTypeList = getArgumentListAsString(entityTypeList);
        return String.format(entityTypeFormat, entityTypeList);
    }

    /**
     * Returns filter for change records based on the provided argument
     */
    protected String getTimeRestrictionsFilter(final EntityChangeArguments args) {
        // Like the entity type filter, this fragment ends in "and" and needs a following
        // condition.
        String timeBetweenFilterFormat = " timestamp between %s and %s and ";
        final Long timeSince = args.getTimeSince();
        Long timeUntil = args.getTimeUntil();
        if (timeUntil == null) {
            // With no upper bound, the current epoch milliseconds close the range, so later
            // records are excluded.
            timeUntil = System.currentTimeMillis();
        }
        return String.format(timeBetweenFilterFormat, timeSince, timeUntil);
    }

    /**
     * Initialize the change tracking hard max records limit during class loading.
     * Expects the initialized value to be > 0; otherwise it logs a warning and uses the default.
     */
    protected static void initChangeTrackingMaxRecordsHardLimit() {
        // Set the hard limit of the max records allowed for the change tracking record queries.
        String stringValue = SystemUtil.getProperty(CHANGE_TRACKING_HARD_MAX_RECORDS_PROPERTY_NAME, Integer.toString(1000));

        Integer change_tracking_hard_max_records = null;
        try {
            change_tracking_hard_max_records = Integer.parseInt(stringValue);
            // Zero and negative values are rejected the same way as non-numeric text.
            if (change_tracking_hard_max_records > 0) {
                CHANGE_TRACKING_HARD_MAX_RECORDS = change_tracking_hard_max_records;
            }
            else {
                logAndDefault(stringValue);
            }
        }
        catch (final NumberFormatException ignored) {
            logAndDefault(stringValue);
        }
    }

    private static void logAndDefault(final String stringValue) {
        log.warn("Initialization warning: %s is not valid value for argument for %s",
                new Object[] { stringValue, CHANGE_TRACKING_HARD_MAX_RECORDS_PROPERTY_NAME});
        // The limit is reset to 1000 instead of keeping the previous value, so a repeated call
        // with a bad property does not keep an older limit.
        CHANGE_TRACKING_HARD_MAX_RECORDS = 1000;
    }        

}
