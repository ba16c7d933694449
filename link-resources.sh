#!/usr/bin/env bash
# Run by Maven: puts the classes of the AARs in target/aars into target/classes, links all resources
# with aapt into R classes and a resource apk, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
T=$PWD/target
rm -rf "$T/gen" && mkdir -p "$T/classes" "$T/gen"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name=".."/> in values files
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I $FW -J "$T/gen" -F "$T/resources.apk"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name '*.java')
mkdir -p "$T/classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.apk" \
  > "$T/classes/com/android/tools/test_config.properties"
