#!/usr/bin/env bash
# Runs in generate-sources, after Maven has copied the AARs into target/aar (target/aar-test for
# the test-only ones). Unpacks them, puts their classes where javac and the tests see them, and compiles the
# app's resources with every AAR's through Debian's aapt: R for the app and for each library
# package, the resource APK, and the config Robolectric loads it from.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

for a in "$t"/aar/*.aar "$t"/aar-test/*.aar; do
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done
for d in "$t"/aar/*/ "$t"/aar-test/*/; do
  case "$d" in */aar-test/*) into="$t/test-classes" ;; *) into="$t/classes" ;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$into"; done
done
# module-info and multi-release classes would turn the output folder into a named module.
rm -rf "$t"/classes/module-info.class "$t"/classes/META-INF/versions

res=() pkgs=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=tech.melrolin.app
PROPS
