#!/usr/bin/env bash
# Build step run by Maven (see pom.xml): unpacks the AARs that Maven copied to target/aar-main and
# target/aar-test, puts their classes on the class path, and makes R and target/resources.ap_ with
# Debian's aapt from src/main/res and the AARs' res. androidx.cardview gets no generated R: the
# project's own androidx/cardview/R.java stays, its ids pinned in src/main/res/values/public.xml.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/aar-res
mkdir -p $T/aar $T/aar-res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
packages=()
unpack() { # $1: folder of .aar files, $2: where their classes go
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    [ "$1" != $T/aar-test ] || [ ! -f "$T/aar-main/$(basename "$aar")" ] || continue
    name=$(basename "$aar" .aar)
    d=$T/aar/$name
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ "$2" = $T/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      cp -r "$d/res" "$T/aar-res/$name"
      # aapt v1 reads neither <id name=".."/> nor a format on an android: attribute.
      find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      res+=(-S "$T/aar-res/$name")
      package=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
      [ "$package" = androidx.cardview ] || packages+=("$package")
    fi
  done
}
unpack $T/aar-main $T/classes
unpack $T/aar-test $T/test-classes
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.qualenor.production.switchphone
PROPS
