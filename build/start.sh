#!/usr/bin/env bash
# Starts the app in its host here (Robolectric) with the stand-in servers; steps from $1 or stdin.
set -euo pipefail
cd "$(dirname "$0")/.."
steps="${1:-}"
if [ -z "$steps" ]; then steps=$(mktemp); cat > "$steps"; fi
steps=$(realpath "$steps")
mvn -B -q --no-transfer-progress test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dsteps="$steps" -Dsurefire.useFile=false -DtrimStackTrace=true 2>&1 | grep -v -e '^\[Robolectric\] WARN' -e '^Invalid ID 0x' -e '^Intent = .*; Matching wrappers'
