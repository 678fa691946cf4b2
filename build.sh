#!/usr/bin/env bash
# Builds the app and runs its Robolectric tests. Installs what the build needs when it is missing:
# Maven, and Debian's aapt and android-framework-res (which link the resources).
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v mvn >/dev/null || need+=(maven)
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
mvn -B test "$@"
