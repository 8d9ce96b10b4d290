/*
 * Carries a request processor and a sequence of operation contexts; both are marked as required
 * objects of the matching type.
 */
package com.ralvibex.commander.api;

import com.ralvibex.operation.OperationContext;
import com.ralvibex.protocol.RequestProcessor;
import com.ralvibex.util.Arguments;
import com.ralvibex.validation.RequiredObject;

public interface SingleTransactionArguments
extends Arguments {

    @RequiredObject(
        type = RequestProcessor.class
    )
    RequestProcessor getRequestProcessor();

    @RequiredObject(
        type = Iterable.class
    )
    Iterable<OperationContext<?,?>> getRequests();
}
