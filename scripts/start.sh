#!/usr/bin/env bash
# Starts the app hosted by Robolectric, with the replacement server, and reads commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2 < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.logging.enabled=false "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" start.Start
