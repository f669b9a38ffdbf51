#!/bin/sh
# Run by Maven (exec-maven-plugin) after copy-dependencies has put the AARs in target/aar: puts each
# AAR's classes in target/classes, and makes R with aapt from src/main/res and the AARs' res/.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes/com/android/tools generated-sources/r
res= packages=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
    [ ! -d "$dir/res" ] || res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J generated-sources/r -F resources.apk
# Robolectric's binary resources read the app's resources and manifest from this file.
echo "android_resource_apk=$PWD/resources.apk" > classes/com/android/tools/test_config.properties
