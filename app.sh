#!/usr/bin/env bash
# ./app.sh test  - builds the app and runs every test
# ./app.sh start - starts the music API stand-in and MainActivity in Robolectric, the app's host
# Installs Debian's aapt, android-framework-res and unzip first when they are missing.
set -euo pipefail
cd "$(dirname "$0")"
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
command -v unzip >/dev/null || missing+=(unzip)
if [ ${#missing[@]} -gt 0 ]; then
  sudo=""
  [ "$(id -u)" -eq 0 ] || sudo=sudo
  $sudo apt-get update -q
  $sudo apt-get install -y -q "${missing[@]}"
fi
case "${1:-test}" in
  test) exec mvn -B test ;;
  start) exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: $0 [test|start]" >&2; exit 2 ;;
esac
