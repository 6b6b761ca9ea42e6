#!/usr/bin/env bash
# Build step run by Maven in generate-sources: turns the AARs that Maven copied to target/aars
# from the old support library to AndroidX (Jetifier, as an Android build does), unpacks them, puts each one's classes on the class path (target/classes), and compiles the
# app's res/ with every AAR's res/ through Debian's aapt into the R classes and the resource
# package that Robolectric reads (named in test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
# Nothing to do when no resource, the manifest or the pom changed since the last run
if [ -f "$target/resources.ap_" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" \
        "$base/pom.xml" -newer "$target/resources.ap_" | head -n 1)" ]; then
    exit 0
fi
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
config=$target/test-classes/com/android/tools
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$config" "$target/assets"
# Jetifier's class path comes from build/jetifier/pom.xml
mvn -q -B -f "$base/build/jetifier/pom.xml" dependency:build-classpath -Dmdep.outputFile="$target/jetifier.classpath"
rm -rf "$target/aars-androidx"
java -cp "$(cat "$target/jetifier.classpath")" "$base/build/jetifier/Jetify.java" "$target/aars" "$target/aars-androidx"
res_args=()
packages=()
for aar in "$target"/aars-androidx/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' > /dev/null
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A "$target/assets" \
    -F "$target/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.fenterix.remotecamera
PROPS
