#!/usr/bin/env bash
# Starts the cloud stand-in on a data folder (default: the sample data) and the app at
# SplashScreenView under Robolectric, printing what a user would see; ends by itself.
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dcloud.data="${1:-stubs/cloud/data}"
