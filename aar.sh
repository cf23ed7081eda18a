#!/usr/bin/env bash
# Called by the build: unzips the support libraries' AARs onto the class path, then makes R
# and the resource apk that Robolectric reads with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
pkgs=()
for aar in aar/*/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    classes=classes
    [[ $aar == aar/test/* ]] && classes=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    [[ $aar == aar/test/* ]] && continue
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml))
    [ -d "$dir"/res ] && res+=(-S "$dir"/res)
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
