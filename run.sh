#!/bin/bash
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -DincludeScope=runtime
exec java -cp "$(cat target/cp.txt):target/classes" org.microemu.app.Main --logCallLocation false --resizableDevice 240 320 GameMidlet "$@"
