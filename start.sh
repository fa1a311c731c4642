#!/usr/bin/env bash
# Starts the Flex stand-in with its data file, then the app as Android does (under Robolectric),
# and stops the stand-in when done. With AGREEMENT USER PASSWORD [COMPANY] it also logs in.
set -euo pipefail
cd "$(dirname "$0")"
port="${FLEX_PORT:-18080}"
java stubs/FlexStandIn.java "$port" stubs/flexdata.xml &
standin=$!
trap 'kill $standin 2>/dev/null' EXIT
for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true \
  -Dflex.port="$port" -Dflex.login="${1:-}" -Dflex.user="${2:-}" -Dflex.password="${3:-}" -Dflex.company="${4:-Movia}"
