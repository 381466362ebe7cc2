#!/usr/bin/env bash
# Starts the app as the host does: the local Parse backend (stopped again only if this script
# started it), then the launcher activity under Robolectric (stubs/host/.../AppStart.java). Prints
# the screen the app reaches and the texts on it, and writes target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! stubs/parse-server/server.sh status >/dev/null 2>&1; then
  stubs/parse-server/server.sh start
  trap 'stubs/parse-server/server.sh stop' EXIT
fi
mvn -B -ntp -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
