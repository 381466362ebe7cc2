#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links
# the app's resources with theirs through Debian's aapt: R.java (app and libraries)
# and a resource apk that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x
rm -rf $T/assets
mkdir -p $T/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/

res_dirs=()
packages=()
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 does not read some newer resource XML: rewrite the unpacked copies.
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#"@id/#"@+id/#g'
    fi
  fi
  if [ -f "$dir/classes.jar" ]; then
    if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
    unzip -qq -o "$dir/classes.jar" -d "$out" 2>/dev/null
  fi
  if [ -f "$T/aar/main/$name.aar" ] && [ -d "$dir/assets" ]; then
    cp -rn "$dir/assets/." $T/assets/
  fi
  if [ -f "$T/aar/main/$name.aar" ] && [ -d "$dir/res" ]; then
    res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # Only libraries whose own code reads their R get one.
    if [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
      packages+=("$pkg")
    fi
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A $T/assets \
  -I $FRAMEWORK --extra-packages "$extra" \
  -F $T/resources.apk -J $T/generated-sources/r

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
EOF
