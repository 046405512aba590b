#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class paths
# (androidx.* test AARs that Robolectric brings go to target/test-aar-classes only) and makes R
# for the app and for every library package with resources, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-aar-classes" "$T/generated-sources/r"
S_ARGS=()
PKGS=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  dest="$T/classes"
  case "$name" in androidx.*) dest="$T/test-aar-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then S_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${S_ARGS[@]}" ${EXTRA:+--extra-packages "$EXTRA"} \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
