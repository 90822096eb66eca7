#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aar/.
# 1) unpacks each AAR to target/aar/<groupId.artifactId-version>/ and unzips its classes.jar (and libs/*.jar)
#    into target/classes, so the classes are on the compile and test class paths;
# 2) runs aapt over the app's res/ plus every AAR's res/ -> R.java (app package + each library package)
#    and target/app-res.apk (binary resources for Robolectric);
# 3) writes com/android/tools/test_config.properties onto the test class path.
set -euo pipefail
cd "$(dirname "$0")"
BASE=$(pwd)
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

unjar() { unzip -qo "$1" -d "$T/classes"; }

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar"; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unjar "$j"; fi
  done
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  # an R class is needed for every library whose R.txt is not empty
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/classes/META-INF"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$T/generated-sources/r" -F "$T/app-res.apk"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=$APP_PKG
PROPS
