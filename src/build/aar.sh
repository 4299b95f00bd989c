#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after the AARs are copied to target/aar/{main,test}:
# puts their classes on the class path, links their resources with the app's through aapt2 into
# target/resources.ap_ and R sources, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
HAND_KEPT_R=src/main/java/androidx/cardview/R.java

rm -rf "$T/aar/x" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/res" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

# AAR -> its classes.jar and libs/*.jar unpacked into the given class folder
extract() {
  local dir="$T/aar/x/$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}
for aar in "$T"/aar/main/*.aar; do extract "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] || extract "$aar" "$T/test-classes"
done

# Library resources (overlaid in turn), then the app's own
links=()
packages=()
for aar in "$T"/aar/main/*.aar; do
  dir="$T/aar/x/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    "$AAPT2" compile --dir "$dir/res" -o "$T/res/$(basename "$dir").zip"
    links+=(-R "$T/res/$(basename "$dir").zip")
  fi
  if [ -f "$dir/R.txt" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview keeps the first commit's own R
    [ "$package" = androidx.cardview ] || packages+=("$package")
  fi
done
"$AAPT2" compile --dir src/main/res -o "$T/res/app.zip"

# The hand-kept R's ids, pinned: "com.elronix:attr/cardBackgroundColor = 0x7f04008c"
awk '/static final class/ { type = $5 }
     /static final int [A-Za-z_]+ = [0-9]+;/ && type ~ /^(attr|color|dimen|style)$/ {
       name = $5; if (type == "style") gsub(/_/, ".", name)
       printf "com.elronix:%s/%s = 0x%08x\n", type, name, $7 }' "$HAND_KEPT_R" > "$T/res/stable-ids.txt"

"$AAPT2" link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${links[@]}" -R "$T/res/app.zip" \
  --stable-ids "$T/res/stable-ids.txt" \
  --java "$T/generated-sources/r" --custom-package com.elronix \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  --output-text-symbols "$T/res/R.txt" -o "$T/resources.ap_"

# Every pinned id must stand in the table as the hand-kept R says
while read -r line; do
  type=${line#com.elronix:}; type=${type%%/*}
  name=${line#*/}; name=${name%% *}; name=${name//./_}
  id=${line##* }
  grep -qx "int $type $name $id" "$T/res/R.txt" || { echo "aar.sh: $type/$name is not $id" >&2; exit 1; }
done < "$T/res/stable-ids.txt"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_merged_resources=$PWD/src/main/res
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elronix
EOF
