#!/usr/bin/env bash
# Puts the classes of the Android libraries (AARs) on the class path, makes R for the app, for every other
# package of the project that imports an R and for the libraries, and the resource package Robolectric reads.
set -euo pipefail
t=target; res=(-S src/main/res); pkgs=(app quickconnect resources app.core app.resource app.resources app.resids com.c2s.quickconnectapp)
for a in "$t"/aar/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$d/res" ]; then
    # aapt knows ids declared as <item type="id">, not the newer <id> tag some libraries use
    grep -rl '<id ' "$d/res/values" 2>/dev/null | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
P
