#!/usr/bin/env bash
# Starts one of the platform's programs from this bin folder: ./sfip.sh <main class> [args...]
# The class path is ../config and ../lib (filled by the build: mvn -B package).
cd "$(dirname "$0")"
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED \
  -Dlogback.configurationFile=../config/slf4j-sfip-manager-conf.xml -cp "../config:../lib/*" "$@"
