#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources once the AARs are copied:
# the AARs' classes go on the class path, Debian's aapt compiles the app's manifest, resources
# and assets against the framework and the support libraries' resources, and Robolectric is told
# where the result lies.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
main=$base/src/main
framework=/usr/share/android-framework-res/framework-res.apk

# Maven puts no AAR on a class path: each is unpacked beside itself, and its classes.jar
# contents join the compiled classes.
mkdir -p "$target/classes"
find "$target/aar" -name '*.aar' -print0 | while IFS= read -r -d '' aar; do
    unzip -qo "$aar" -d "${aar%.aar}"
    if [ -f "${aar%.aar}/classes.jar" ]; then
        unzip -qo "${aar%.aar}/classes.jar" -d "$target/classes"
    fi
done
# Their manifests and module files are not the app's.
rm -rf "$target/classes/META-INF"

args=(-S "$main/res")
packages=()
for aar in $(find "$target/aar" -name AndroidManifest.xml -printf '%h\n' | sort); do
    if [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
        args+=(-S "$aar/res")
    fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
if [ -d "$main/assets" ]; then
    args+=(-A "$main/assets")
fi

gen=$target/generated-sources/r
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M "$main/AndroidManifest.xml" "${args[@]}" --auto-add-overlay \
    -I "$framework" -F "$target/resources.ap_" --extra-packages "$extra"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=com.galvitor.graph
PROPERTIES
