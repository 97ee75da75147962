#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes), then
# packages the app's, Capacitor's and the AARs' resources with Debian's aapt into
# target/resources.ap_ and writes R.java for Capacitor and each library.
# Usage (from pom.xml): bash build/package-res.sh <capacitor src/main dir>
set -euo pipefail
cap=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-x $t/assets $t/generated-sources/r
res=(-S src/main/res -S "$cap/res")
pkgs=()
for aar in $t/aar/*/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
      # aapt1 reads resource XML written for aapt2 only after these three textual patches
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name="/<item type="id" name="/g' \
        -e 's/(<attr) format="[^"]*" (name="android:)/\1 \2/g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/="@id\//="@+id\//g' {} +
    fi
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$p" in androidx.recyclerview) ;; *) pkgs+=("$p") ;; esac
  fi
done
cp -r "$cap/assets/." $t/assets/
[ -d src/main/assets ] && cp -r src/main/assets/. $t/assets/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
  -F $t/resources.ap_ -J $t/generated-sources/r \
  --custom-package com.getcapacitor.android --extra-packages "$extra"
