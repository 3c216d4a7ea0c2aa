#!/usr/bin/env bash
# bash run.sh test   installs what is missing, builds and runs the tests
# bash run.sh start  starts the app under Robolectric; screenshots land in target/screens/
set -euo pipefail
cd "$(dirname "$0")"

# Debian's aapt and framework resources make R and the resource package
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
# the setting: the app's server names point at the data-server stand-in on this machine
HOSTS="127.0.0.1 data-host.example www.image-host.example www.bgimages.example"
grep -qF "$HOSTS" /etc/hosts || echo "$HOSTS" >> /etc/hosts

java stubs/DataServer.java &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for _ in $(seq 60); do
  curl -s -o /dev/null http://data-host.example/php/SKE/FILE/news_list.txt && break
  sleep 1
done

case "${1:-test}" in
  test) mvn -B -ntp test ;;
  start) mvn -B -ntp test -Dtest=AppStart
         grep -hE '^(screen|members)' target/surefire-reports/*AppStart-output.txt ;;
  *) echo "usage: bash run.sh test|start" >&2; exit 2 ;;
esac
