#!/bin/bash
# Unpacks each AAR's classes.jar onto the class path, then packages the app's resources with
# Debian's aapt (R for com.syrimex.market and, through --extra-packages, the AARs' own R classes)
# and tells Robolectric where the resources apk is.
# Usage: bash aapt.sh [target-dir]   (the target dir defaults to "target")
set -e
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/aar-libs
S=""; P=""
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; (cd $d && unzip -q -o ../$(basename $a))
  [ -f $d/classes.jar ] && cp $d/classes.jar $T/aar-libs/$(basename $a .aar).jar && unzip -q -o $d/classes.jar -d $T/classes
  rm -rf $T/classes/META-INF
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.syrimex.market
P
