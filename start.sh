#!/bin/sh
# Starts the app on this machine: the chat server (prosody, stubs/prosody), then the app under
# Robolectric with the backend replacement (stubs/server) in the same process (AppHost). Prints the
# first screen's texts and writes target/screen.png.
set -e
cd "$(dirname "$0")"
bash stubs/prosody/start.sh
exec mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
