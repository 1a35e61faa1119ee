#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs that
# maven-dependency-plugin listed (their classes into target/classes, test-only ones into
# target/test-classes), then runs Debian's aapt once for R and the resource APK, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=(-S src/main/res)
packages=()
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
# No APK is built here: the resource APK and these assets serve Robolectric alone, so test assets join them.
[ -d src/test/assets ] && cp -r src/test/assets/. "$T/assets/"
n=0
unpack() { # list file, class folder
    while read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        n=$((n + 1))
        d="$T/aar/$n"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
        if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done < <(tr ':' '\n' <"$1")
}
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$T/assets" \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat >"$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.syvinor.cutculong
EOF
