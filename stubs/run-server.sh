#!/bin/bash
# Starts the stand-in server (stubs/server: app back end + Google web APIs) alone on 127.0.0.1:8089.
# Usage: stubs/run-server.sh [port]
set -e
cd "$(dirname "$0")/.."
GSON=$(ls ~/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar)
OUT=target/stub-server
mkdir -p $OUT
javac -nowarn -encoding UTF-8 -cp "$GSON" -d $OUT stubs/server/stubserver/StubServer.java
exec java -Dstubserver.dados=stubs/server/dados.json -cp "$OUT:$GSON" stubserver.StubServer "$@"
