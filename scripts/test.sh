#!/usr/bin/env bash
# Builds the app and runs all tests against the local Parse backend, which it starts (and stops
# again) when it is not already running.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! stubs/parse-server/server.sh status >/dev/null 2>&1; then
  stubs/parse-server/server.sh start
  trap 'stubs/parse-server/server.sh stop' EXIT
fi
mvn -B -ntp test "$@"
