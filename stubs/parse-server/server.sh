#!/usr/bin/env bash
# Starts or stops the local back end for the app's tests and start command:
# parse-server (the npm package, pinned in package-lock.json) on Debian's
# PostgreSQL 15. Usage: stubs/parse-server/server.sh start|stop|status
# Needs: node 20+, npm, and Debian's postgresql-15 (apt-get install postgresql).
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
CONFIG="$DIR/config.json"        # the one place for ids, keys and ports
DATA="$DIR/data"                 # runtime files (git-ignored)
PGBIN="${PGBIN:-/usr/lib/postgresql/15/bin}"
HEALTH_TIMEOUT=60                # seconds

# Ids, keys and ports, all read from config.json (appId, masterKey, port,
# host, serverURL, and the PostgreSQL port/user/password/db of databaseURI).
eval "$(node -e '
  const c = require(process.argv[1]);
  const u = new URL(c.databaseURI);
  const v = {
    APP_ID: c.appId, CLIENT_KEY: c.clientKey || "", MASTER_KEY: c.masterKey,
    SERVER_URL: c.serverURL, PARSE_HOST: c.host || "127.0.0.1", PARSE_PORT: c.port || 1337,
    PG_HOST: u.hostname, PG_PORT: u.port || 5432, PG_USER: decodeURIComponent(u.username),
    PG_PASSWORD: decodeURIComponent(u.password), PG_DB: u.pathname.slice(1),
  };
  for (const [k, x] of Object.entries(v)) console.log(k + "=\x27" + String(x).replace(/\x27/g, "") + "\x27");
' "$CONFIG")"
HEALTH_URL="${SERVER_URL%/}/health"
PARSE_PID_FILE="$DATA/parse-server.pid"
PARSE_LOG="$DATA/parse-server.log"

die() { echo "server.sh: $*" >&2; exit 1; }
log() { echo "server.sh: $*"; }

# PostgreSQL refuses to run as root: run its tools as the postgres user.
as_pg() {
  if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else "$@"; fi
}

# PostgreSQL's folders: data/pg (cluster) and data/pg-run (socket, log).
# If the postgres user cannot reach this folder (e.g. a clone under /root),
# they go to a folder of its own under /var/lib/postgresql instead.
pg_dirs() {
  mkdir -p "$DATA"
  PG_ROOT="$DATA"
  if [ "$(id -u)" = 0 ] && ! runuser -u postgres -- test -x "$DATA"; then
    PG_ROOT="/var/lib/postgresql/hourskeeper-$(echo "$DIR" | md5sum | cut -c1-8)"
  fi
  PGDATA="$PG_ROOT/pg"; PGRUN="$PG_ROOT/pg-run"; PGLOG="$PGRUN/postgresql.log"
}

pg_running() { [ -f "$PGDATA/PG_VERSION" ] && as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; }

psql_admin() {
  as_pg "$PGBIN/psql" -h "$PGRUN" -p "$PG_PORT" -U postgres -d postgres -v ON_ERROR_STOP=1 -tAqc "$1"
}

start_pg() {
  [ -x "$PGBIN/pg_ctl" ] || die "PostgreSQL 15 not found in $PGBIN (apt-get install postgresql)"
  pg_dirs
  mkdir -p "$PGDATA" "$PGRUN"
  if [ "$(id -u)" = 0 ]; then chown postgres:postgres "$PGDATA" "$PGRUN"; fi
  chmod 700 "$PGDATA"
  if [ ! -f "$PGDATA/PG_VERSION" ]; then
    log "creating PostgreSQL cluster in $PGDATA"
    as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C \
      --auth-local=trust --auth-host=scram-sha-256 >"$PGRUN/initdb.log" 2>&1 \
      || { cat "$PGRUN/initdb.log" >&2; die "initdb failed"; }
  fi
  if pg_running; then
    log "PostgreSQL already running (port $PG_PORT)"
  else
    log "starting PostgreSQL on $PG_HOST:$PG_PORT"
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGLOG" -w -t 60 \
      -o "-c listen_addresses=$PG_HOST -p $PG_PORT -k $PGRUN" start >/dev/null \
      || { tail -n 30 "$PGLOG" >&2 || true; die "PostgreSQL did not start (log: $PGLOG)"; }
  fi
  if [ -z "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname = '$PG_USER'")" ]; then
    psql_admin "CREATE ROLE \"$PG_USER\" LOGIN PASSWORD '$PG_PASSWORD'"
  fi
  if [ -z "$(psql_admin "SELECT 1 FROM pg_database WHERE datname = '$PG_DB'")" ]; then
    log "creating database $PG_DB"
    psql_admin "CREATE DATABASE \"$PG_DB\" OWNER \"$PG_USER\""
  fi
}

parse_pid() {
  local pid
  [ -f "$PARSE_PID_FILE" ] || return 1
  pid="$(cat "$PARSE_PID_FILE")"
  [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null \
    && tr '\0' ' ' <"/proc/$pid/cmdline" 2>/dev/null | grep -q parse-server \
    && echo "$pid"
}

healthy() {
  node -e 'fetch(process.argv[1]).then(r => r.json()).then(j => process.exit(j.status === "ok" ? 0 : 1), () => process.exit(1))' "$HEALTH_URL"
}

start_parse() {
  if [ ! -d "$DIR/node_modules/parse-server" ]; then
    log "installing parse-server (npm ci)"
    (cd "$DIR" && npm ci --no-audit --no-fund) || die "npm ci failed"
  fi
  mkdir -p "$DATA"
  local pid
  if pid="$(parse_pid)"; then
    log "parse-server already running (pid $pid)"
  else
    # parse-server loads adapter modules relative to itself: hand it a copy of
    # config.json whose emailAdapter module path is absolute.
    node -e '
      const path = require("path"), fs = require("fs");
      const [dir, out] = process.argv.slice(1);
      const c = require(path.join(dir, "config.json"));
      const m = c.emailAdapter && c.emailAdapter.module;
      if (typeof m === "string" && m.startsWith(".")) c.emailAdapter.module = path.resolve(dir, m);
      fs.writeFileSync(out, JSON.stringify(c, null, 2) + "\n");
    ' "$DIR" "$DATA/config.json"
    log "starting parse-server on $SERVER_URL"
    # Run from data/: the files adapter keeps uploaded files in ./files.
    (cd "$DATA" && exec nohup node "$DIR/node_modules/parse-server/bin/parse-server" \
      "$DATA/config.json" >>"$PARSE_LOG" 2>&1) &
    echo $! >"$PARSE_PID_FILE"
  fi
  local waited=0
  until healthy; do
    if ! parse_pid >/dev/null; then
      tail -n 30 "$PARSE_LOG" >&2 || true
      die "parse-server exited (log: $PARSE_LOG)"
    fi
    [ "$waited" -ge "$HEALTH_TIMEOUT" ] && { tail -n 30 "$PARSE_LOG" >&2 || true; die "no ok from $HEALTH_URL after ${HEALTH_TIMEOUT}s"; }
    sleep 1; waited=$((waited + 1))
  done
  log "parse-server is up: $SERVER_URL (appId $APP_ID, clientKey $CLIENT_KEY)"
}

stop_parse() {
  local pid i
  if pid="$(parse_pid)"; then
    log "stopping parse-server (pid $pid)"
    kill "$pid" 2>/dev/null || true
    for i in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -9 "$pid" 2>/dev/null || true
  else
    log "parse-server not running"
  fi
  rm -f "$PARSE_PID_FILE"
}

stop_pg() {
  pg_dirs
  if pg_running; then
    log "stopping PostgreSQL"
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w -t 60 stop >/dev/null
  else
    log "PostgreSQL not running"
  fi
}

case "${1:-}" in
  start) start_pg; start_parse ;;
  stop) stop_parse; stop_pg ;;
  status)
    pg_dirs
    if pg_running; then log "PostgreSQL running (port $PG_PORT)"; else log "PostgreSQL stopped"; fi
    if healthy; then log "parse-server healthy at $SERVER_URL"; else log "parse-server not answering"; exit 1; fi ;;
  *) echo "usage: $0 start|stop|status" >&2; exit 2 ;;
esac
