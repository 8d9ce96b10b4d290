/*
 * Arguments for listing user principals. It extends the general principal search arguments with an
 * optional collection of search field names; each value is limited to 255 characters under code
 * NameTooLong. The operation that lists users accepts only email and fullUserName here.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalStringCollection;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface GetUserPrincipalsArguments extends GetPrincipalsArguments {

/* **************************************************** */
/*      ---CODE-GENERATOR-BEGIN:GENERATED-CODE--		    */
/* **************************************************** */

@OptionalStringCollection(max = 255, code="NameTooLong")
@ApiArgument(alternatName = "searchField",
	description = "Filter search fields. Supported FulName or/and Email")
@Nullable
Collection<String> getSearchFields();

/* **************************************************** */
/* 		---CODE-GENERATOR-END:GENERATED-CODE---		    */
/* **************************************************** */
    
}
