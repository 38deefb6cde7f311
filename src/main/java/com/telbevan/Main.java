/*
 * Prints the specification title and version from this class's package metadata; either prints as
 * null when the manifest omits it.
 */
package com.telbevan;

/**
 * Main class
 */
public class Main {

    public static void main(String[] args) {
        Package thisPackage = Main.class.getPackage();
        String title = thisPackage.getSpecificationTitle();
        String version = thisPackage.getSpecificationVersion();

        System.out.println("Package name: " + title);
        System.out.println("Package version: " + version);
    }
}
