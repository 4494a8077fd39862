#!/bin/bash
# Build step run by the pom (generate-sources): unzips each AAR that copy-dependencies put in
# target/aars, puts its classes.jar into target/classes, and runs Debian's aapt over the app's
# resources and assets and the AARs' res/: R.java (app and libraries) and the resources apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar"
RES=(); PKGS=()
for a in "$T"/aars/*.aar; do
  n="$T/aar/$(basename "$a" .aar)"
  if [ ! -d "$n" ]; then
    mkdir -p "$n"; unzip -qo "$a" -d "$n"
    [ -f "$n/classes.jar" ] && (unzip -qo "$n/classes.jar" -d "$T/classes" || [ $? = 11 ])
  fi
  if [ -d "$n/res" ] && [ -n "$(ls -A "$n/res")" ]; then
    RES+=(-S "$n/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" -A "$B/src/main/assets" \
  ${EXTRA:+--extra-packages "$EXTRA"} -I "$FW" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=me.obnolio.uuchat
P
# the first commit holds Manifest.java itself
rm -f "$T/generated-sources/r/me/obnolio/uuchat/Manifest.java"
