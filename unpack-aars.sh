#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes in target/classes and has Debian's aapt make R and the resource apk.
# Usage: unpack-aars.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res) pkgs=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../../../$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $t/classes && jar xf "../../$j")
  done
  rm -rf $t/classes/META-INF
  # Firebase's resources are not linked (no job uses them).
  case "$d" in *firebase*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" "${res[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
