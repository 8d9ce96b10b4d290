/*
 * Checks the sorting and paging arguments of a list request and throws an EcException, located at
 * the offending argument, on the first problem it finds. A sort key is accepted only if the given
 * property map can translate it, and it then also requires a sort order. firstResult and
 * maxResults must convert to integers and must not be negative. Nothing is returned, so callers
 * run this before using the arguments.
 */
package com.ralvibex.commander.api;

import com.ralvibex.context.Context;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetPropertyMap;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.StringUtil;

import org.apache.commons.beanutils.ConversionException;

public final class PaginationHelper {
    /**
     * The private constructor leaves the class usable only through its static method.
     */
    private PaginationHelper() {}

    public static void validatePaginationArguments(
            Context<?> context, PaginationArguments args, InfosetPropertyMap propertyMap)
    {
        String sortKey = args.getSortKey();
        // The sort-key checks are skipped when no key is given or when the caller passes no
        // property map; in that case a missing sort order is also accepted.
        if (!StringUtil.isEmpty(sortKey) && propertyMap != null) {
            sortKey = propertyMap.getPropertyName(sortKey);

            // A null translation means the key names no known property; the message quotes the key
            // as the client sent it.
            if (sortKey == null) {
                throw EcException.code(ErrorCodes.InvalidSortKey)
                        .location(context.getArgumentSource(ArgumentName.sortKey))
                        .message("Sort key '%s' is invalid", args.getSortKey())
                        .build();
            }

            if (args.getSortOrder() == null) {
                throw EcException.code(ErrorCodes.InvalidSortOrder)
                        .location(context.getArgumentSource(ArgumentName.sortOrder))
                        .message("Sort order must be provided when sort key is specified")
                        .build();
            }
        }

        Integer firstResult = null;
        try {
            // The getter can throw the beanutils ConversionException when the raw value is not a
            // number, such as firstResult=abc. It is turned into the same InvalidFirstResult error
            // used for a negative value.
            firstResult = args.getFirstResult();
        } catch (ConversionException ignore) {
            throw EcException.code(ErrorCodes.InvalidFirstResult)
                    .location(context.getArgumentSource(ArgumentName.firstResult))
                    .message("Invalid firstResult: if specified, must be >= 0")
                    .build();
        }

        // Null means the value was not given and passes; 0 is accepted and -1 is rejected.
        if (firstResult != null && firstResult < 0) {
            throw EcException.code(ErrorCodes.InvalidFirstResult)
                    .location(context.getArgumentSource(ArgumentName.firstResult))
                    .message("Invalid firstResult: if specified, must be > 0")
                    .build();
        }

        Integer maxResults = null;
        try {
            // The same conversion guard as for firstResult, reported as InvalidMaxResults.
            maxResults = args.getMaxResults();
        } catch (ConversionException ignore) {
            throw EcException.code(ErrorCodes.InvalidMaxResults)
                    .location(context.getArgumentSource(ArgumentName.maxResults))
                    .message("Invalid maxResults: if specified, must be > 0")
                    .build();
        }

        // Only negative values are rejected here, for example -5.
        if (maxResults != null && maxResults < 0) {
            throw EcException.code(ErrorCodes.InvalidMaxResults)
                    .location(context.getArgumentSource(ArgumentName.maxResults))
                    .message("Invalid maxResults: if specified, must be > 0")
                    .build();
        }
    }
}
