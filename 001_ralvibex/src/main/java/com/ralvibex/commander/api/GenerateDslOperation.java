/*
 * Resolves a property path with read privilege and turns the object or objects it names into DSL
 * text collected in one string result. A null lookup result yields an empty string. A
 * CollectionType result is replaced by an iterator over every stored entity of its member type.
 * Each entity is exported through DslInfosetListener with composed infoset views, and all output
 * goes into the same writer. A path that cannot be resolved becomes an InvalidPropertyPath error
 * tied to the path argument.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Hidden;
import com.ralvibex.dao.EntityFactory;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectRelative;
import com.ralvibex.domain.StringValueResult;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetView;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.CollectionType;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CloseIteratorsAspect;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.PropertyException;
import com.ralvibex.util.SuccessWithResult;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

@Api(
        description = "Generate DSL for an existing object.",
        hidden = Hidden.internal,
        xpath = "/responses/response/value"
)
@NoLicenseRequired
@RestMapping(value = "/objects", parameters = {"request=generateDsl"}, resource = "object")
public class GenerateDslOperation extends ApiOperationSupport<GenerateDslArguments, StringValueResult> {

    //
    // Dependency injection fields
    //
    @Lazywired
    private CloseIteratorsAspect m_closeIteratorsAspect;
    @Lazywired
    private ExportHelper m_exportHelper;
    @Lazywired
    private PropertyAccessor m_propertyAccessor;
    @Lazywired
    private TypeManager m_typeManager;

    //
    // Constructors
    //
    public GenerateDslOperation() {
        super(GenerateDslArguments.class);
    }

    //
    // Overridden operation methods
    //
    @Override
    public void perform(@NotNull OperationContext<GenerateDslArguments, StringValueResult> ctx)
            throws InterruptedException {
        // The superclass perform runs before the path is resolved.
        super.perform(ctx);
        String path = ctx.getArguments().getPath();
        try {
            PathParseResult lookupResult = m_propertyAccessor
                    .createLookup()
                    .setPrivileges(Privilege.read)
                    .setPath(path)
                    .lookup(ctx);

            Object result = lookupResult.getObject();
            // An empty path result is a success with an empty string, not an error.
            if (result == null) {
                ctx.setOutcome(new SuccessWithResult<>(new StringValueResult("")));
            } else {
                // A collection type is expanded to every entity of its member type. The iterator
                // is registered with CloseIteratorsAspect, which is given responsibility for
                // closing it, since this loop never closes it.
                if (result instanceof CollectionType) {
                    CollectionType ct = (CollectionType) result;
                    EntityFactory<?> factory = m_typeManager.getFactory(ct.getMemberType());
                    ResultsIterator<?> iterator = factory.findAll();
                    m_closeIteratorsAspect.register(iterator);
                    result = iterator;
                }

                // A non-iterable result is wrapped in a singleton, so one object and many objects
                // both go through the same export loop.
                Iterable<?> collection = (result instanceof Iterable)
                        ? (Iterable<?>) result
                        : Collections.singleton(result);

                StringWriter output = new StringWriter();
                for (Object entity : collection) {
                    // The view list is rebuilt for each entity because the project-relative view
                    // is added only for some entities.
                    Collection<Class<? extends InfosetView>> viewClasses =
                            new ArrayList<>(Arrays.asList(
                                    InfosetViews.Dsl.class,
                                    InfosetViews.Export.class,
                                    InfosetViews.Relocatable.class));
                    // Project-relative entities get the extra view, except Project itself, which
                    // also implements ProjectRelative.
                    if ((entity instanceof ProjectRelative) && !(entity instanceof Project)) {
                        viewClasses.add(InfosetViews.DslProjectRelative.class);
                    }
                    Class<? extends InfosetView> views = InfosetViews.compose(viewClasses);
                    // Every entity writes to the same StringWriter, so the result is their DSL
                    // concatenated in iteration order.
                    m_exportHelper.exportSingle(ctx, new DslInfosetListener(output), views, entity);
                }
                ctx.setOutcome(new SuccessWithResult<>(new StringValueResult(output.toString())));
            }
        } catch (PropertyException e) {
            // The PropertyException is kept as cause, and its message is appended to the
            // unresolved path.
            throw EcException.code(ErrorCodes.InvalidPropertyPath)
                    .location(ctx.getArgumentSource(ArgumentName.path))
                    .cause(e)
                    .message("Unable to resolve path '%s': %s", path, e.getMessage())
                    .build();
        }
    }
}
