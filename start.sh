#!/usr/bin/env bash
# The start command: builds, then runs the app under Robolectric (its host here) with the server stand-in.
# Reads commands on standard input: tap ID|TEXT, press ID|TEXT, type ID|HINT|LABEL TEXT, enter ID|HINT, back, shot FILE.png, quit.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:$(cat target/cp.txt):target/classes" \
  org.junit.runner.JUnitCore start.StartApp
