#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that dependency:copy-dependencies left in target/aar,
# puts their classes on the class path, runs aapt for R and the resource APK, and tells Robolectric where they are.
set -euo pipefail
t=target
res=(-S src/main/res)
packages=()
unpack() { # $1: the AARs' folder, $2: where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
        done
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
}
unpack $t/aar/main $t/classes
unpack $t/aar/test $t/test-classes
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.lansalio.printx$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lansalio.printx
EOF
