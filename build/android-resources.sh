#!/usr/bin/env bash
# Run by Maven in generate-sources, in the build directory: unpacks the AARs that
# copy-dependencies put in aars/ (test-aars/) onto the class paths, then lets Debian's aapt
# make R for the app and for each library package, and the resource apk that Robolectric reads.
# Arguments: the project folder, the framework-res.apk to build against.
set -e
base=$1 framework=$2
rm -rf aar
mkdir -p aar classes test-classes generated-sources/r
unpack() {
  for f in "$1"/*.aar; do
    n=aar/$(basename "$f" .aar)
    mkdir -p "$n"
    unzip -qo "$f" -d "$n"
    for j in "$n"/classes.jar "$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack aars classes
unpack test-aars test-classes
res=() pkgs=""
for n in aar/*; do
  if [ -d "$n/res" ]; then res+=(-S "$n/res"); fi
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$n/AndroidManifest.xml" | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" --extra-packages "${pkgs#:}" \
  -J generated-sources/r -F resources.ap_
