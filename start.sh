#!/usr/bin/env bash
# Starts the app: the stand-in server as a process, then WelcomeActivity under Robolectric (StartApp),
# printing each screen reached.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" server.StandInServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dfenmevel.host=127.0.0.1 -Dfenmevel.port="$PORT" -Dfenmevel.pic_host=127.0.0.1 -Dfenmevel.pic_port="$PORT" \
  -Dfenmevel.ad_base_url="http://127.0.0.1:$PORT/m/"
