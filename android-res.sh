#!/bin/sh
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied every AAR to target/aar. Needs the Debian packages aapt, android-framework-res, unzip.
#  - puts each AAR's classes.jar content into target/classes (compile + test class path)
#  - runs aapt on src/main/res + the AARs' res/: R.java for the app, the extra packages and
#    every AAR that has resources (final ids), and the resource APK Robolectric reads
#  - writes com/android/tools/test_config.properties for Robolectric's binary resources mode
set -e
cd "$(dirname "$0")"
T=target
APP=cn.telrirex.magicBeauty                     # package of src/main/AndroidManifest.xml
PKGS=com.example.moliao:com.vd.mediaz               # more packages that get a copy of the app's R
S=""
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    # aapt 1 does not know the <id name=".."/> shorthand that newer AARs use
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' {} +
    S="$S -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
EOF
