#!/usr/bin/env bash
# Builds the app and runs all tests against a local Parse backend, which it starts and stops.
set -euo pipefail
cd "$(dirname "$0")/.."
stubs/parse-server/server.sh start
trap 'stubs/parse-server/server.sh stop' EXIT
mvn -B -ntp test "$@"
