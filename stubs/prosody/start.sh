#!/usr/bin/env bash
# Starts the chat push server (prosody, stubs/prosody/prosody.cfg.lua) in the background unless
# it already listens on 127.0.0.1:5222 (another server there is an error), waits until it listens,
# and registers the system account the backend replacement pushes from (system/system). Works as
# root without systemd.
# Data, pid and log in $TALRITRO_PROSODY_DIR (default /tmp/talritro-prosody).
set -euo pipefail
cd "$(dirname "$0")"
CFG="$PWD/prosody.cfg.lua"
export TALRITRO_PROSODY_DIR=${TALRITRO_PROSODY_DIR:-/tmp/talritro-prosody}
mkdir -p "$TALRITRO_PROSODY_DIR/data"

listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
ours() { [ -s "$TALRITRO_PROSODY_DIR/prosody.pid" ] && kill -0 "$(cat "$TALRITRO_PROSODY_DIR/prosody.pid")" 2>/dev/null; }

if listening && ! ours; then
  echo "another server listens on 127.0.0.1:5222 (Debian's own prosody service? stop it: service prosody stop)" >&2
  exit 1
fi
if ! listening; then
  setsid prosody --config "$CFG" -F >> "$TALRITRO_PROSODY_DIR/prosody.out" 2>&1 < /dev/null &
  for _ in $(seq 100); do
    listening && break
    sleep 0.1
  done
  listening || { echo "prosody did not start; see $TALRITRO_PROSODY_DIR/prosody.out" >&2; exit 1; }
fi
prosodyctl --config "$CFG" register system localhost system
echo "prosody listens on 127.0.0.1:5222; log: $TALRITRO_PROSODY_DIR/prosody.log (output: $TALRITRO_PROSODY_DIR/prosody.out)"
