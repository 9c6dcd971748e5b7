#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks the served AARs (their classes and libs/*.jar into
# target/classes, on javac's and surefire's class path) and makes R for the app, the library
# package and each AAR with resources, plus the resource package Robolectric loads, with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=com.jalnotia.library
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/americanenglish.ap_"
