#!/usr/bin/env bash
# Android side of the Maven build (run by exec-maven-plugin in generate-sources):
#  0. packages build/parcelize (the relocated parcelize compiler plugin) when its jar is missing;
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aars/<scope>/, puts their classes
#     (classes.jar and libs/*.jar) in target/classes (test scope: target/test-classes);
#  2. runs aapt once over the app's res and every AAR's res: the R classes of the app, its library
#     packages and the AARs, and the compiled resources (target/resources.ap_); the setting server_url
#     (the server stand-in on this machine) is made from the build's port;
#  3. writes Robolectric's test_config.properties with this checkout's absolute paths.
set -euo pipefail

base="$1"
target="$2"
maven_home="$3"
local_repo="$4"
standin_port="$5"
framework_res=/usr/share/android-framework-res/framework-res.apk

if [ ! -f "$base/build/parcelize/target/parcelize-compiler-relocated-1.0.jar" ]; then
    "$maven_home/bin/mvn" -B -q -f "$base/build/parcelize/pom.xml" -Dmaven.repo.local="$local_repo" package
fi

unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_dirs=()
packages=(ru.priridex.cesarcar_home com.dravera.android.androidframework)

for scope_dir in "$target"/aars/*/; do
    scope=$(basename "$scope_dir")
    if [ "$scope" = test ]; then out="$target/test-classes"; else out="$target/classes"; fi
    for aar in "$scope_dir"*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$unpacked/$scope/$name"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ "$scope" != test ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                res_dirs+=(-S "$dir/res")
            fi
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done

mkdir -p "$target/generated-res/values"
cat > "$target/generated-res/values/server.xml" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <!-- The one setting every server address starts from: the server stand-in on this machine. -->
    <string name="server_url" translatable="false">http://127.0.0.1:$standin_port/</string>
</resources>
EOF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$target/generated-res" "${res_dirs[@]}" \
    -I "$framework_res" \
    --auto-add-overlay \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ru.priridex.cesar.home
EOF
