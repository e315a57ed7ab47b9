#!/bin/sh
# Unpacks the support-library AARs that maven-dependency-plugin copied to target/aar, puts their
# classes on the class path (target/classes), and makes R and the resource apk with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$(dirname "$aar")/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo ../$name.aar)
  fi
  case "$dir" in
    */aar-test/*) out=$T/test-classes ;;
    *) out=$T/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && (cd $out && unzip -qo ../../"$dir"/classes.jar)
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -S $T/aar/appcompat-v7/res \
  $(test -d src/main/assets && echo -A src/main/assets) --auto-add-overlay --extra-packages android.support.v7.appcompat \
  --custom-package com.melrivio.socall \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.melrivio.socall
PROPS
