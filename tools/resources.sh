#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): puts the classes of the AARs that
# maven-dependency-plugin copied to target/aars on the class paths, and makes R and the resource
# apk that Robolectric reads with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
x=target/aars/x
rm -rf "$x" target/generated-sources/r
mkdir -p "$x" target/classes target/test-classes target/generated-sources/r target/assets
design=() appcompat=() rest=() packages=()
for scope in compile test; do
  out=target/classes
  [ "$scope" = test ] && out=target/test-classes
  for aar in target/aars/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$scope" = compile ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    case "$aar" in
      *.design-*) design=(-S "$d/res") ;;
      *.appcompat-v7-*) appcompat=(-S "$d/res") ;;
      *) rest+=(-S "$d/res") ;;
    esac
  done
done
# aapt 1: the first -S wins and later ones are overlays: the app, design, appcompat, the rest.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${design[@]}" "${appcompat[@]}" "${rest[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -A target/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
