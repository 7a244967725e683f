#!/bin/sh
# Starts the backend replacement (stubs/server/java) on 127.0.0.1:PORT (default 8080) in the
# foreground; UniversityInfo.SERVER is then http://127.0.0.1:PORT/index.php. The chat server it
# pushes to is started by stubs/prosody/start.sh. Extra arguments are JVM options, e.g.
#   stubs/server/start.sh 8080 -Dstubserver.push=false -Dstubserver.seed=my-seed.json
set -e
cd "$(dirname "$0")/../.."
PORT="${1:-8080}"
[ $# -gt 0 ] && shift
if [ ! -s target/stubserver.cp ]; then
  mkdir -p target
  flock /tmp/mvn.lock mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/stubserver.cp \
    -DincludeGroupIds=com.google.code.gson,org.igniterealtime.smack,org.jxmpp,org.minidns
fi
mkdir -p target/stubserver
javac -nowarn -d target/stubserver -cp "$(cat target/stubserver.cp)" stubs/server/java/stubserver/*.java
exec java "$@" -cp "target/stubserver:$(cat target/stubserver.cp)" stubserver.StubServer "$PORT"
