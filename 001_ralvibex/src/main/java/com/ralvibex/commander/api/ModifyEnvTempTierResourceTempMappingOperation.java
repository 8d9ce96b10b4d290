package com.ralvibex.commander.api;

/**
 * modifyEnvTempTierResourceTempMapping: the request of {@link ModifyEnvTemplTierResourceTemplMappingOperation}
 * under its other name.
 */
public class ModifyEnvTempTierResourceTempMappingOperation extends ModifyEnvTemplTierResourceTemplMappingOperation {
}
