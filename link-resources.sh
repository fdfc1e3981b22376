#!/bin/sh
# Run by Maven: unpacks the AARs in target/aar, puts their classes into target/classes and links
# all resources with Debian's aapt into R and the resource apk that Robolectric loads.
set -e
cd target
res= pkgs=
mkdir -p classes generated-sources/r test-classes/com/android/tools
for f in aar/*.aar; do
  d=${f%.aar}
  rm -rf $d && mkdir $d && (cd $d && jar xf ../../$f)
  [ -f $d/classes.jar ] && (cd classes && jar xf ../$d/classes.jar)
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs=$pkgs:$(grep -o ' package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -J generated-sources/r -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${pkgs#:} -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" com.privolor.keyboard.theme.supercolor \
  > test-classes/com/android/tools/test_config.properties
