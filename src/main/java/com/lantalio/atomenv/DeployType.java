package com.lantalio.atomenv;

/**
 * Where the running build is deployed: OPS is the release (online) build, PREPARE the
 * pre-release one, BETA and DEV the test builds.
 */
public enum DeployType {
    OPS, PREPARE, BETA, DEV
}
