#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to $1, patches the
# three things Debian's aapt (v1) rejects in them, and runs aapt once: R classes into $2 and the
# resource package into $3. The AARs' classes go into $4 with the app's classes, as in an APK
# (androidx.test:monitor's into $5, for the tests); Robolectric finds the resources through
# $5/com/android/tools/test_config.properties.
set -euo pipefail
aars=$1 gen=$2 apk=$3 classes=$4 testclasses=$5
cd "$(dirname "$0")"
mkdir -p "$gen" "$classes" "$testclasses/com/android/tools"
res=() pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$d/res" ! -path '*values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  dest=$classes; case $a in *monitor*) dest=$testclasses;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qn "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  [ ! -s "$d/R.txt" ] || pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$apk"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.lorradex.tiemposajonline
PROPS
