#!/bin/bash
# Build step run by Maven at `initialize`: unpacks the AAR dependencies (their classes.jar goes
# into target/classes, where javac and surefire both see it), then runs aapt over the app's and the
# AARs' resources to make every R class the code imports, packs src/main/assets beside them, and
# tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES_ARGS=()
PKGS=(com.go.news com.tortetix.vpnbusiness com.tortetix.http com.tortetix.vpnsdk com.commerce.notification
      de.blinkt.openvpn com.google.android.gms)
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A src/main/assets \
  --extra-packages "$EXTRA" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
ABS=$(cd $T && pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$ABS/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.jb.networkprotector
P
