package com.ralvibex.commander.util;

/**
 * Simple class to extract version number from running jar and print it to stdout.
 */
public class VersionNumber {

    /**
     * Prints "null" as the version when the manifest has no Implementation-Version.
     */
    public static void main(String[] args) {

        // Implementation-Version from the jar manifest, prefixed for display
        System.out.println("ElectricCommander SDK Version " + VersionNumber.class.getPackage().getImplementationVersion());
    }
}
