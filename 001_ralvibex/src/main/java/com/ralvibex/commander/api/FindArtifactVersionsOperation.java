/*
 * Resolves an artifact request to the newest available artifact version that matches the caller's
 * version range and filters. Unless dependents are excluded, it also resolves a consistent set of
 * versions for that artifact's declared dependents. validateArguments checks that the artifact is
 * named in exactly one way and that any range is well formed. perform then locates the artifact,
 * runs the recursive search, optionally records usage against a job step, and returns the versions
 * with an indented text trace. fetchMatchingArtifactVersion and fetchDependentArtifactVersions
 * call each other, passing down the set accepted so far, so a version already accepted is reused
 * when it matches again. The nested Interval class splits interval notation such as '[1.0,2.0)'
 * into bounds that become query filters.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ArtifactFactory;
import com.ralvibex.commander.dao.ArtifactVersionUsageFactory;
import com.ralvibex.context.Context;
import com.ralvibex.dao.EntityFactory;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.FindArtifactVersionsResult;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.ParsedArtifactVersion;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.CompositeFilter;
import com.ralvibex.query.Filter;
import com.ralvibex.query.FilterArguments;
import com.ralvibex.query.Operator;
import com.ralvibex.query.PropertyFilter;
import com.ralvibex.query.QueryBuilder;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SortOrder;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.ConversionException;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({
        "SuppressionAnnotation", "InstanceVariableMayNotBeInitialized"
})
@Api(
        description = "Find the most current artifact version that matches the given filters, along with its dependent " +
                "artifact versions.",
        hidden = Hidden.ectool,
        locator = 2)
@RestMapping(
        value = "/artifactVersions",
        parameters = "request=findArtifactVersions",
        resource = "artifactVersion")
public class FindArtifactVersionsOperation
        extends ApiOperationSupport<FindArtifactVersionsArguments, FindArtifactVersionsResult> {

    // Upper bound on how many query rows a dependent lookup keeps in memory after its first pass.
    // When the total row count reaches it, the query is run again to reach the rows that were not
    // kept.
    private static final int MAX_QUERY_CACHE_SIZE = 100;
    private static final Log log = LogFactory.getLog(FindArtifactVersionsOperation.class);

    @Lazywired private ArtifactFactory m_artifactFactory;
    @Lazywired private ArtifactVersionUsageFactory m_artifactVersionUsageFactory;
    @Lazywired private EntityLocator m_entityLocator;
    @Lazywired private QueryHelper m_queryHelper;
    @Lazywired private SearchHelper m_searchHelper;
    @Lazywired private TypeManager m_typeManager;

    // Holds the search trace being built for the current thread. perform installs a fresh builder
    // before searching and appendSearchDetail writes to it, so appendSearchDetail must not run on
    // a thread where perform has not set one, since get would then return null.
    private final ThreadLocal<StringBuilder> m_searchDetails = new ThreadLocal<StringBuilder>();

    //~ Constructors .................................................................................................

    public FindArtifactVersionsOperation() {
        super(FindArtifactVersionsArguments.class);
        setMode(CrudMode.READ);
    }

    //~ Methods ......................................................................................................

    /** {@inheritDoc} */
    @SuppressWarnings({
            "OverlyComplexMethod", "ChainOfInstanceofChecks", "OverlyLongMethod"
    })
    @Override
    public void perform(@NotNull OperationContext<FindArtifactVersionsArguments, FindArtifactVersionsResult> context)
            throws InterruptedException {

        super.perform(context);
        final FindArtifactVersionsArguments args = context.getArguments();
        String artifactName = args.getArtifactName();
        String artifactVersionName = args.getArtifactVersionName();
        String versionRange = args.getVersionRange();
        String groupId = args.getGroupId();
        String artifactKey = args.getArtifactKey();

        // An artifactVersionName made of group, key and range overrides the separate fields. The
        // split relies on validateArguments having required exactly three tokens, and artifactName
        // is cleared so that the group and key branch below is taken.
        if (!StringUtil.isEmpty(artifactVersionName)) {
            final String[] tokens = Artifact.GAV_DELIMITER_PATTERN.split(artifactVersionName);
            groupId = tokens[0];
            artifactKey = tokens[1];
            versionRange = tokens[2];
            artifactName = null;
        }

        final Artifact artifact;
        if (StringUtil.isEmpty(artifactName)) {
            // Validation guarantees that, without an artifact name, both groupId and artifactKey
            // are set, either given directly or taken from artifactVersionName.
            assert !StringUtil.isEmpty(groupId);
            assert !StringUtil.isEmpty(artifactKey);
            assert groupId != null;
            assert artifactKey != null;

            // The lookup uses the group and key as given, and a miss is reported against the
            // groupId argument.
            artifact = m_artifactFactory.findByGroupAndKey(groupId, artifactKey);
            if (artifact == null) {
                throw EcException.code(ErrorCodes.NoSuchArtifact)
                                 .location(args.getPath(ArgumentName.groupId))
                                 .message("Artifact '%s:%s' does not exist", groupId, artifactKey)
                                 .build();
            }
        } else {
            // Otherwise the artifact is resolved from the context through the entity locator.
            artifact = m_entityLocator.loadRequired(context, Type.artifact);
        }

        JobStep jobStep = null;
        final UUID jobStepId = args.getJobStepId();
        if (jobStepId != null) {
            final EntityFactory<?> jsFactory = m_typeManager.getFactory(Type.jobStep);
            jobStep = (JobStep) jsFactory.findById(jobStepId);
            // An unknown job step is only logged. The search still runs, but no usage records are
            // created because jobStep stays null.
            if (jobStep == null) {
                log.warn("Requesting job-step " + jobStepId + " does not exist!");
            }
        }

        // A fresh builder per call keeps one request's trace out of the next request on the same
        // thread.
        m_searchDetails.set(new StringBuilder());
        // includeDependents defaults to true when absent, so dependents are resolved unless the
        // caller turns them off.
        final boolean excludeDependents = !ConvertUtil.unbox(args.getIncludeDependents(), true);
        // Top-level search at indent 0, with nothing accepted yet and the caller's filters;
        // dependent lookups below it pass no filters. The query uses the stored key and group of
        // the resolved artifact rather than the raw arguments.
        final Collection<ArtifactVersion> artifactVersions =
                fetchMatchingArtifactVersion(context,
                                             0,
                                             new LinkedHashSet<ArtifactVersion>(),
                                             artifact.getArtifactKey(),
                                             artifact.getGroupName(),
                                             versionRange,
                                             args.getFilters(),
                                             excludeDependents);

        final Collection<ArtifactVersion> versions = new ArrayList<ArtifactVersion>();

        // The set keeps acceptance order: the top match comes first, followed by the dependents
        // chosen for it, so stopping after the first element when dependents are excluded keeps
        // just the matched version.
        for (final ArtifactVersion artifactVersion : artifactVersions) {
            versions.add(artifactVersion);

            // Usage is recorded at most once per version and job step, because findUsage is
            // checked before create.
            if ((jobStep != null) && (m_artifactVersionUsageFactory.findUsage(artifactVersion, jobStep) == null)) {
                m_artifactVersionUsageFactory.create(artifactVersion, jobStep);
            }

            if (excludeDependents) {
                break;
            }
        }

        // An empty version list still counts as success, and in that case the trace ends with 'No
        // results found'.
        context.setOutcome(
                new SuccessWithResult<FindArtifactVersionsResult>(new FindArtifactVersionsResult(versions,
                                                                                                 m_searchDetails.get()
                                                                                                                .
                                                                                                                        toString()),
                                                                  InfosetViews.Details.class));
    }

    /** {@inheritDoc} */
    @Override
    public void validateArguments(@NotNull OperationContext<FindArtifactVersionsArguments, FindArtifactVersionsResult> context)
            throws InterruptedException {

        super.validateArguments(context);

        m_searchHelper.validateFilterArguments(context.getArguments());

        final FindArtifactVersionsArguments args = context.getArguments();
        final String versionRange;
        final String versionRangeArgPath;

        final String artifactVersionName = args.getArtifactVersionName();
        final String artifactName = args.getArtifactName();
        final String groupId = args.getGroupId();
        final String artifactKey = args.getArtifactKey();

        // Exactly one way of naming the artifact is accepted. Without artifactVersionName, the
        // request fails when artifactName is absent and either groupId or artifactKey is missing,
        // or when artifactName is given together with groupId or artifactKey. For example, groupId
        // alone fails, and artifactName plus artifactKey also fails.
        if (StringUtil.isEmpty(artifactVersionName)) {
            if ((StringUtil.isEmpty(artifactName) && ((StringUtil.isEmpty(groupId) || (StringUtil.isEmpty(artifactKey))
            ))) || (!StringUtil.isEmpty(artifactName)
                    && (!StringUtil.isEmpty(groupId) || !StringUtil.isEmpty(artifactKey)))) {
                throw EcException.code(ErrorCodes.MissingArgument)
                                 .location(args.getPath(ArgumentName.artifactName))
                                 .message("Must specify artifactVersionName or artifactName or groupId and artifactKey")
                                 .build();
            }

            // A bad range is reported against whichever argument supplied it: versionRange here,
            // artifactVersionName in the other branch.
            versionRange = args.getVersionRange();
            versionRangeArgPath = args.getPath(ArgumentName.versionRange);
        } else {
            final String[] tokens = Artifact.GAV_DELIMITER_PATTERN.split(artifactVersionName);
            // A name that does not split into group, key and range is rejected here, which lets
            // perform index the tokens directly.
            if (tokens.length != 3) {
                throw EcException.code(ErrorCodes.InvalidArtifactVersionName)
                                 .location(args.getPath(ArgumentName.artifactVersionName))
                                 .message("Artifact version name must be of the form g:a:v")
                                 .build();
            }

            // artifactVersionName must be the only naming argument. Combining it with
            // artifactName, groupId or artifactKey is rejected.
            if (!StringUtil.isEmpty(artifactName) || !StringUtil.isEmpty(groupId)
                    || !StringUtil.isEmpty(artifactKey)) {
                throw EcException.code(ErrorCodes.MissingArgument)
                                 .location(args.getPath(ArgumentName.artifactVersionName))
                                 .message("Must specify artifactVersionName or artifactName or groupId and artifactKey")
                                 .build();
            }

            versionRange = tokens[2];
            versionRangeArgPath = args.getPath(ArgumentName.artifactVersionName);
        }

        // Both branches share the same range check, and an empty range passes because it means no
        // version constraint.
        validateVersion(versionRange, versionRangeArgPath);
    }

    // Appends one trace line indented by two spaces per level, so a line at level 2 starts with
    // four spaces. Nested dependent lookups pass higher levels, which makes the trace show the
    // dependency tree.
    private void appendSearchDetail(int indentLevel, String newDetail) {
        for (int i = 0; i < indentLevel; i++) {
            m_searchDetails.get().append("  ");
        }

        m_searchDetails.get().append(newDetail).append(StringUtil.EOL);
    }

    // Tests whether a candidate can be accepted alongside the versions already accepted. It
    // returns the accepted set grown by the candidate and by one version for each declared
    // dependent, resolved recursively through fetchMatchingArtifactVersion. It returns null as
    // soon as any dependent has no match, which tells the caller to try its next candidate.
    // alreadyFetched is copied first, so a rejected candidate leaves the caller's set unchanged.
    @SuppressWarnings({ "OverlyComplexMethod" })
    @Nullable
    private Collection<ArtifactVersion> fetchDependentArtifactVersions(@NotNull Context<?> context,
                                                                       int searchDetailsIndentLevel,
                                                                       Collection<ArtifactVersion> alreadyFetched,
                                                                       ArtifactVersion candidate,
                                                                       boolean excludeDependents)
            throws InterruptedException {
        Collection<ArtifactVersion> satisfied = new LinkedHashSet<ArtifactVersion>(alreadyFetched);
        satisfied.add(candidate);
        // With dependents excluded, the candidate is accepted without looking at its dependents.
        if (excludeDependents) {
            return satisfied;
        }

        final Collection<String> dependentArtifactVersions = candidate.getDependentArtifacts();
        if (dependentArtifactVersions == null) {
            appendSearchDetail(searchDetailsIndentLevel,
                               "Candidate '" + candidate.getName() + "' has no dependent artifacts");
        } else {
            appendSearchDetail(searchDetailsIndentLevel,
                               "Evaluating dependent artifacts for candidate '" + candidate.getName() + "': " +
                               dependentArtifactVersions);
            // Searches for the dependents are logged one level deeper than the candidate.
            searchDetailsIndentLevel++;

            for (final String dependentQueryString : dependentArtifactVersions) {
                if (!StringUtil.isEmpty(dependentQueryString)) {
                    final String[] dependentNameTokens = Artifact.GAV_DELIMITER_PATTERN.split(dependentQueryString);
                    // Empty entries and entries with fewer than two tokens are skipped and do not
                    // reject the candidate.
                    if (dependentNameTokens.length > 1) {
                        final String groupId = dependentNameTokens[0];
                        final String artifactKey = dependentNameTokens[1];

                        // With only group and key given, versionRange stays null, so the newest
                        // available version of the dependent matches.
                        String versionRange = null;
                        if (dependentNameTokens.length > 2) {
                            versionRange = dependentNameTokens[2];
                        }

                        // The running set is passed down, so a dependent version already accepted
                        // by this candidate, an earlier sibling or an ancestor is reused. A
                        // dependent's own dependents are resolved against everything accepted so
                        // far.
                        final Collection<ArtifactVersion> dependent =
                                fetchMatchingArtifactVersion(context,
                                                             searchDetailsIndentLevel,
                                                             satisfied,
                                                             artifactKey,
                                                             groupId,
                                                             versionRange,
                                                             null,
                                                             excludeDependents);

                        // One unsatisfiable dependent rejects the whole candidate. Versions
                        // accepted for earlier dependents are dropped with it, since only the
                        // local copy held them.
                        if (dependent.isEmpty()) {
                            return null;
                        }
                        // The returned set already contains everything in satisfied plus the
                        // dependent's choices, so it replaces satisfied for the next dependent.
                        satisfied = dependent;
                    }
                }
            }
        }

        return satisfied;
    }

    // Finds the newest available version matching group, key, range and filters whose dependents
    // can all be resolved, and returns the accepted set including it. When alreadyFetched is
    // non-empty and already holds a matching version, that set is returned unchanged. An empty
    // collection means no candidate qualified.
    @NotNull
    @SuppressWarnings({ "VariableNotUsedInsideIf" })
    private Collection<ArtifactVersion> fetchMatchingArtifactVersion(@NotNull Context<?> context,
                                                                     int searchDetailsIndentLevel,
                                                                     Collection<ArtifactVersion> alreadyFetched,
                                                                     String artifactKey,
                                                                     String groupId,
                                                                     @Nullable String versionRange,
                                                                     @Nullable Iterable<Filter<?>> filters,
                                                                     boolean excludeDependents)
            throws InterruptedException {

        String searchMsg = "Searching for artifact with: groupId = '" + groupId + "', artifactKey = '" + artifactKey +
                           "'";

        if (!StringUtil.isEmpty(versionRange)) {
            searchMsg += ", version = '" + versionRange + "'";
        }
        appendSearchDetail(searchDetailsIndentLevel, searchMsg);

        Collection<ArtifactVersion> artifactVersions = null;
        ResultsIterator<ArtifactVersion> resultsIterator = null;

        try {
            final QueryBuilder<ArtifactVersion> qb = m_queryHelper.createQueryBuilder(context,
                                                                                      Type.artifactVersion,
                                                                                      InfosetViews.Details.class);

            //noinspection ChainedMethodCall
            qb.add("artifactVersionState", Operator.equals, "available")
              .add("artifactKey", Operator.equals, artifactKey)
              .add("groupId", Operator.equals, groupId);

            final Filter<?> versionFilter = parseVersionRange(versionRange);
            if (versionFilter != null) {
                qb.add(versionFilter);
            }

            // Descending version order makes the first candidate that passes the highest matching
            // version.
            qb.addAll(filters).order("version", SortOrder.descending);

            resultsIterator = m_queryHelper.runCollectionQuery(context, qb, Privilege.read);
            boolean continueSearching = true;
            final Collection<ArtifactVersion> cachedResults = new LinkedHashSet<ArtifactVersion>();
            // Only dependent lookups get here with a non-empty set; the top-level call starts
            // empty. The first pass scans every row, and if any row is a version already accepted,
            // that version is reused and nothing new is chosen, so a shared dependency resolves to
            // one version. Because this scan consumes the iterator, up to MAX_QUERY_CACHE_SIZE
            // rows are kept to be tried afterwards.
            if (!alreadyFetched.isEmpty()) {
                int numResults = 0;
                for (final ArtifactVersion candidate : resultsIterator) {
                    if (alreadyFetched.contains(candidate)) {
                        appendSearchDetail(searchDetailsIndentLevel,
                                           "Accepting candidate '" + candidate.getName() +
                                           "' because it is already included in results");
                        return alreadyFetched;
                    }
                    // numResults is incremented on every row, not just the cached ones, so after
                    // the loop it holds the total row count.
                    if (numResults++ < MAX_QUERY_CACHE_SIZE) {
                        cachedResults.add(candidate);
                    }
                }

                // Cached candidates are tried newest first, and the first one whose dependents
                // resolve wins.
                for (final ArtifactVersion cachedResult : cachedResults) {
                    artifactVersions = fetchDependentArtifactVersions(context,
                                                                      searchDetailsIndentLevel,
                                                                      alreadyFetched,
                                                                      cachedResult,
                                                                      excludeDependents);
                    if (artifactVersions != null) {
                        appendSearchDetail(searchDetailsIndentLevel,
                                           "Accepting candidate '" + cachedResult.getName() + "'");
                        break;
                    }
                }

                // When no cached candidate worked and the count reached the cap, rows beyond the
                // cache may remain, so the query runs again and the loop below skips rows already
                // tried. For example, with 250 rows the first 100 are tried from the cache and the
                // other 150 after the rerun. With exactly 100 rows all are cached, so the rerun
                // tries nothing new.
                if (artifactVersions == null && numResults >= MAX_QUERY_CACHE_SIZE) {
                    // The first iterator is closed here before being replaced, because the finally
                    // block closes only the latest one.
                    resultsIterator.close();
                    resultsIterator = m_queryHelper.runCollectionQuery(context, qb, Privilege.read);
                } else {
                    continueSearching = false;
                }
            }

            // The top-level call comes straight here with cachedResults empty, so every row is
            // tried in turn.
            if (continueSearching) {
                for (final ArtifactVersion candidate : resultsIterator) {
                    if (!cachedResults.contains(candidate)) {
                        artifactVersions = fetchDependentArtifactVersions(context,
                                                                          searchDetailsIndentLevel,
                                                                          alreadyFetched,
                                                                          candidate,
                                                                          excludeDependents);

                        if (artifactVersions != null) {
                            appendSearchDetail(searchDetailsIndentLevel,
                                               "Accepting candidate '" + candidate.getName() + "'");
                            break;
                        }
                    }
                }
            }
        } catch (ConversionException e) {
            // Operands that cannot be converted surface as ConversionException and are reported as
            // an invalid parameter value.
            throw EcException.code(ErrorCodes.InvalidParameterValue)
                             .cause(e)
                             .message("Invalid filter operand: %s", e.getMessage())
                             .build();
        } finally {
            // Also runs on the early return inside the first pass, so the open iterator is closed
            // on that path too.
            if (resultsIterator != null) {
                resultsIterator.close();
            }
        }

        if (artifactVersions == null) {
            appendSearchDetail(searchDetailsIndentLevel, "No results found");
        }

        // Callers test the result with isEmpty, so an empty result means no candidate was
        // accepted.
        return CollectionUtil.nullToEmpty(artifactVersions);
    }

    // Turns a parsed interval into a filter on filterProperty. A literal becomes an equality test,
    // and a range becomes one comparison per bound, joined with AND when both exist. For example,
    // '[1.0,2.0)' gives version >= 1.0 AND version < 2.0, while '(1.0,' gives only version > 1.0.
    // A bound is dropped when its value is empty or its bracket is unrecognised, and null is
    // returned when neither bound survives.
    @SuppressWarnings({
            "ChainOfInstanceofChecks", "AccessOfSystemProperties"
    })
    @Nullable
    static Filter<?> parseIntervalNotation(Interval interval, String filterProperty) {
        if (interval.isLiteral()) {
            return PropertyFilter.equals(filterProperty, interval.getLiteral());
        } else {
            Filter<?> minFilter = null;
            final Boolean minInclusive = interval.isMinInclusive();
            final String min = interval.getMin();
            if ((minInclusive != null) && !StringUtil.isEmpty(min)) {
                final Operator minOperator = minInclusive ? Operator.greaterOrEqual : Operator.greaterThan;
                minFilter = new PropertyFilter(filterProperty, minOperator, min);
            }

            Filter<?> maxFilter = null;
            final Boolean maxInclusive = interval.isMaxInclusive();
            final String max = interval.getMax();
            if ((maxInclusive != null) && !StringUtil.isEmpty(max)) {
                final Operator maxOperator = maxInclusive ? Operator.lessOrEqual : Operator.lessThan;
                maxFilter = new PropertyFilter(filterProperty, maxOperator, max);
            }

            Filter<?> filter = null;
            if ((minFilter != null) && (maxFilter != null)) {
                filter = CompositeFilter.and(minFilter, maxFilter);
            } else if (minFilter != null) {
                filter = minFilter;
            } else if (maxFilter != null) {
                filter = maxFilter;
            }
            return filter;
        }
    }

    // An empty range adds no filter; otherwise the range is parsed with Interval and filtered on
    // the version property.
    @Nullable
    static Filter<?> parseVersionRange(String versionRange) {
        if (StringUtil.isEmpty(versionRange)) {
            return null;
        }

        final Interval versionInterval = new Interval(versionRange);

        return parseIntervalNotation(versionInterval, "version");
    }

    // Checks a range before any query runs, since parseIntervalNotation would otherwise drop a
    // bound whose bracket is missing. A literal must parse as a version. A range needs at least
    // one bound, each given bound must parse and carry its bracket, and the minimum's numeric form
    // must not exceed the maximum's.
    @SuppressWarnings({
            "OverlyComplexMethod", "AccessOfSystemProperties"
    })
    private static void validateVersion(@Nullable String versionRange, String versionRangeArgPath) {
        if (StringUtil.isEmpty(versionRange)) {
            return;
        }

        final Interval versionInterval = new Interval(versionRange);
        if (versionInterval.isLiteral()) {
            final String literalVersion = versionInterval.getLiteral();
            try {
                new ParsedArtifactVersion(literalVersion);
            } catch (EcException e) {
                throw EcException.code(ErrorCodes.InvalidVersionRange)
                                 .location(versionRangeArgPath)
                                 .cause(e)
                                 .message("versionRange must be specified using a valid version")
                                 .build();
            }
        } else {
            final String min = versionInterval.getMin();
            final String max = versionInterval.getMax();
            // For example, '[,)' has brackets but no bounds and is rejected here.
            if (StringUtil.isEmpty(min) && StringUtil.isEmpty(max)) {
                throw EcException.code(ErrorCodes.InvalidVersionRange)
                                 .location(versionRangeArgPath)
                                 .message(
                                         "versionRange must be specified as either a literal value or as a range " +
                                         "using valid interval notation with at least a minimum or maximum value")
                                 .build();
            } else {
                Long minLong = null;
                if (!StringUtil.isEmpty(min)) {
                    try {
                        final ParsedArtifactVersion minParsedVersion = new ParsedArtifactVersion(min);
                        minLong = minParsedVersion.getVersionNumeric();
                    } catch (EcException e) {
                        throw EcException.code(ErrorCodes.InvalidVersionRange)
                                         .location(versionRangeArgPath)
                                         .cause(e)
                                         .message("versionRange must be specified using valid version(s)")
                                         .build();
                    }
                    // The opening character must be '(' or '['. This error is raised only after
                    // the bound itself has parsed, so a bad value is reported first.
                    if (versionInterval.isMinInclusive() == null) {
                        throw EcException.code(ErrorCodes.InvalidVersionRange)
                                         .location(versionRangeArgPath)
                                         .message("versionRange must open with either a '(' or '[' when a minimum " +
                                                  "value is specified")
                                         .build();
                    }
                }

                Long maxLong = null;
                if (!StringUtil.isEmpty(max)) {
                    try {
                        final ParsedArtifactVersion maxParsedVersion = new ParsedArtifactVersion(max);
                        maxLong = maxParsedVersion.getVersionNumeric();
                    } catch (EcException e) {
                        throw EcException.code(ErrorCodes.InvalidVersionRange)
                                         .location(versionRangeArgPath)
                                         .cause(e)
                                         .message("versionRange must be specified using valid version(s)")
                                         .build();
                    }
                    if (versionInterval.isMaxInclusive() == null) {
                        throw EcException.code(ErrorCodes.InvalidVersionRange)
                                         .location(versionRangeArgPath)
                                         .message("versionRange must close with either a ')' or ']' when a maximum " +
                                                  "value is specified")
                                         .build();
                    }
                }

                // The check applies only when both bounds exist. Equal minimum and maximum values
                // pass whatever the brackets.
                if (minLong != null && maxLong != null && minLong > maxLong) {
                    throw EcException.code(ErrorCodes.InvalidVersionRange)
                                     .location(versionRangeArgPath)
                                     .message(
                                             "Specified versionRange is impossible - minimum value is greater than " +
                                             "maximum value")
                                     .build();
                }
            }
        }
    }

    //~ Inner Classes ................................................................................................

    @SuppressWarnings({
            "AssignmentToNull", "NullableProblems"
    })
    static class Interval {

        // Range text is split at each comma. Only the first two pieces are used, so anything after
        // a second comma is ignored.
        private static final Pattern COMMA_PATTERN = Pattern.compile(",");
        // Set only for comma-free input. A non-empty value makes the interval a literal and leaves
        // the bounds and brackets null.
        private String m_literal;
        // Bounds are the trimmed text between bracket and comma. A bound is null when its side is
        // absent and empty when only the bracket is given.
        private String m_min;
        private String m_max;

        //~ Instance/static variables ................................................................................

        @Nullable
        @NonNls
        private String m_openInterval;
        // Holds the last character of the text after the comma, whatever it is; isMaxInclusive
        // recognises only ']' and ')'.
        @Nullable
        @NonNls
        private String m_closeInterval;

        //~ Constructors .............................................................................................

        Interval(String interval) {
            // Empty input leaves every field null, so the interval is neither a literal nor a
            // range with bounds.
            if (StringUtil.isEmpty(interval)) {
                return;
            }

            // For example, '[1.0, 2.0)' gives open '[', min '1.0', max '2.0' and close ')'.
            // '[1.0,' splits into a single piece because split drops trailing empty strings, so
            // max and the closing bracket stay null.
            if (interval.contains(",")) { // Range
                final String[] intervalTokens = COMMA_PATTERN.split(interval);
                final String beginInterval = intervalTokens[0].trim();
                // A range that starts with a comma, as in ',2.0]', leaves the opening bracket and
                // min null.
                if (!StringUtil.isZeroLength(beginInterval)) {
                    m_openInterval = beginInterval.substring(0, 1);
                    m_min = beginInterval.substring(1).trim();
                }

                if (intervalTokens.length > 1) {
                    final String endInterval = intervalTokens[1].trim();
                    final int endIntervalLastIndex = endInterval.length() - 1;
                    // The last character is taken as the closing bracket even when it is not one.
                    // For example, '[1.0,2.0' stores '0', and isMaxInclusive then returns null.
                    m_closeInterval = endInterval.substring(endIntervalLastIndex);
                    m_max = endInterval.substring(0, endIntervalLastIndex).trim();
                }
            } else { // Literal
                // With no comma, the whole trimmed text is one version that parseIntervalNotation
                // matches exactly.
                m_literal = interval.trim();
            }
        }

        //~ Methods ..................................................................................................

        public String getLiteral() {
            return m_literal;
        }

        public String getMax() {
            return m_max;
        }

        public String getMin() {
            return m_min;
        }

        @Nullable
        public Boolean isMaxInclusive() {
            // A null result, when the closing character is missing or not a bracket, makes
            // validateVersion reject a given max and makes parseIntervalNotation drop it.
            if ("]".equals(m_closeInterval)) {
                return true;
            } else if (")".equals(m_closeInterval)) {
                return false;
            } else {
                return null;
            }
        }

        @Nullable
        public Boolean isMinInclusive() {
            // The same rule applies to the opening character: only '[' and '(' count, and anything
            // else yields null.
            if ("[".equals(m_openInterval)) {
                return true;
            } else if ("(".equals(m_openInterval)) {
                return false;
            } else {
                return null;
            }
        }

        public boolean isLiteral() {
            // A range, or empty input, is never a literal.
            return !StringUtil.isEmpty(m_literal);
        }
    }
}
