/*
 * Holds an immutable three-part version and prints it with dots; for example 3, 1 and 7 print as
 * 3.1.7.
 */
package com.mediatek.magt;

/** A MAGT client or service version: major.minor.build. */
public final class ServiceVersion {
    public final int major;
    public final int minor;
    public final int build;

    public ServiceVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    public String toVersionString() {
        return major + "." + minor + "." + build;
    }
}
