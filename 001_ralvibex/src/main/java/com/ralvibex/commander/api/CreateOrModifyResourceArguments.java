/*
 * Lists the arguments a resource create-or-modify request adds to the inherited description,
 * rename and resource arguments. Every getter is @Nullable and returns a reference type, so an
 * omitted argument stays distinct from false, zero or an empty string. Each getter also carries a
 * validation annotation, some of which name their own error code.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.validation.OptionalBoolean;
import com.ralvibex.validation.OptionalClob;
import com.ralvibex.validation.OptionalName;
import com.ralvibex.validation.OptionalNumber;
import com.ralvibex.validation.OptionalString;

import org.jetbrains.annotations.Nullable;

public interface CreateOrModifyResourceArguments extends DescriptionArguments, RenameArguments, ResourceArguments {
  @ApiArgument(description = "Artifact cache directory for this resource.")
  @Nullable @OptionalString String getArtifactCacheDirectory();
  @ApiArgument(description = "True to block on the agent ping before returning.")
  @Nullable @OptionalBoolean Boolean getBlock();
  /**
   * Host name and proxy host name share the InvalidHostName code and both set min = 0, unlike
   * getZoneName, which uses the annotation's defaults.
   */
  @ApiArgument(description = "The domain name or IP address of the server machine corresponding to this resource.")
  @Nullable @OptionalName(min = 0, code = "InvalidHostName") String getHostName();
  @ApiArgument(description = "The type of the host.")
  @Nullable @OptionalName(min = 0, code = "InvalidHostType") String getHostType();
  /**
   * Pools and the repository list are declared as clobs rather than names because each packs
   * several names into one string.
   */
  @ApiArgument(description = "A list of arbitrary names separated by spaces, indicating the pools with which this resource is associated.")
  @Nullable @OptionalClob String getPools();
  /**
   * Port and proxy port report the same InvalidPortNumber code, so the code alone does not tell
   * which port was rejected.
   */
  @ApiArgument(description = "Port number to use when connecting to the agent for this resource; defaults to server default.")
  @Nullable @OptionalNumber(code = "InvalidPortNumber") Integer getPort();
  @ApiArgument(description = "Proxy specific customization data; defaults to none.")
  @Nullable @OptionalClob String getProxyCustomization();
  @ApiArgument(description = "The domain name or IP address of the proxy agent machine corresponding to this resource.")
  @Nullable @OptionalName(code = "InvalidHostName", min = 0) String getProxyHostName();
  @ApiArgument(description = "Port number to use when connecting to the proxy agent for this resource; defaults to server default.")
  @Nullable @OptionalNumber(code = "InvalidPortNumber") Integer getProxyPort();
  @ApiArgument(description = "The protocol to use when proxying to this resource; defaults to none.")
  @Nullable @OptionalName(code = "InvalidProtocol", min = 0) String getProxyProtocol();
  @ApiArgument(description = "A newline delimited list of repositories to retrieve artifacts from.")
  @Nullable @OptionalClob String getRepositoryNames();
  @ApiArgument(description = "Name of the shell program that will execute the command and postprocessor for the step.")
  @Nullable @OptionalName(code = "InvalidName", min = 0) String getShell();
  /**
   * Integer rather than int, so leaving the step limit out stays distinct from a limit of zero.
   */
  @ApiArgument(description = "The maximum number of steps that may execute simultaneously using this resource.")
  @Nullable @OptionalNumber(code = "InvalidStepLimit") Integer getStepLimit();
  @ApiArgument(description = "True means SSL is used for communication.")
  @Nullable @OptionalBoolean Boolean getUseSSL();
  @ApiArgument(description = "The name of the workspace.")
  @Nullable @OptionalName(min = 0) String getWorkspaceName();
  @ApiArgument(description = "Name for the zone; must be unique among all zones.")
  @Nullable @OptionalName String getZoneName();
  @ApiArgument(description = "True means this resource will not be allocated to job steps, regardless of its step limit.")
  @Nullable @OptionalBoolean Boolean isResourceDisabled();
  @ApiArgument(description = "True means the agent can speak to all other trusted agents in its zone. An untrusted agent can only speak to gateway agents.")
  @Nullable @OptionalBoolean Boolean isTrusted();
}
