#!/usr/bin/env bash
# The start: brings up the app's server stand-in (stubs/server) on this machine, launches the
# launcher activity in Robolectric as a device would, and prints where the PNG of its screen is.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
java stubs/server/TheHubServer.java > target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/localhost/8089) 2>/dev/null && break
  sleep 0.2
done
mvn -B -Pstart test -Dscreen.png="$PWD/target/screen.png" | grep -E "^Screen of|ERROR|FAIL" || true
echo "Server log: $PWD/target/server.log"
