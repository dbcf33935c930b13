#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied (their classes.jar into the
# class path folders, since Maven puts no AAR on a class path) and runs Debian's aapt over
# src/main/res and every AAR's res: R sources for this package and each AAR's package, and the
# resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
res_args=(-S src/main/res)
packages=()
unpack() { # aar, classes folder
    local dir=$target/aar-unpacked/$(basename "$1" .aar)
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
    unpacked=$dir
}
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    if [ -d "$unpacked/res" ]; then res_args+=(-S "$unpacked/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do
    [ -e "$aar" ] && unpack "$aar" "$target/test-classes"
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.alibaba.alimeeting.uisdk
PROPS
