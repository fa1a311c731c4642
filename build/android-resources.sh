#!/usr/bin/env bash
# Run by Maven (generate-sources) in target/: unpacks the AARs that dependency:copy-dependencies put in
# aar/, puts their classes in classes/, and has Debian's aapt make R for the app and every library.
set -euo pipefail
framework_res="$1"
mkdir -p classes generated-sources/r
res=()
pkgs=()
for a in aar/*.aar; do
  d="${a%.aar}"
  if [ ! -d "$d" ]; then unzip -qo "$a" -d "$d"; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res "${res[@]}" -I "$framework_res" -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
