#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes into target/classes, and runs Debian's aapt once over the app's
# and the AARs' resources. Out come the R classes (final ids), target/android/resources.ap_ (the
# resource package Robolectric loads) and the Robolectric test config that points at it.
set -eu
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r" "$t/android" "$t/test-config"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/android" "$t/test-config/com/android/tools"

res=() pkgs=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar-x/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # support-v4's classes.jar is empty: unzip exits 11 for it.
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$t/classes" || [ $? = 11 ]; }
    done
    if [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/android/resources.ap_"

top=$(pwd)
cat > "$t/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$top/$t/android/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.dalritra.yzx_probot
EOF
