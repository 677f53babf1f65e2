#!/bin/bash
# Unpacks the AARs onto the class path and links the resources with Debian's aapt2: R for the app, the
# places library and every library package with resources; the resources apk and test_config.properties
# that Robolectric loads.
set -euo pipefail
base="$1"; target="$2"; aar="$target/aar"
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$aar/x" "$target/flat" "$target/generated-sources/aapt"
mkdir -p "$aar/x" "$target/flat" "$target/generated-sources/aapt" "$target/classes" "$target/test-classes/com/android/tools"
pkgs=(com.google.android.libraries.places); libs=()
for scope in main test; do
  [ -d "$aar/$scope" ] || continue
  out="$target/classes"; [ $scope = test ] && out="$target/test-classes"
  for f in "$aar/$scope"/*.aar; do
    n=$(basename "$f" .aar); d="$aar/x/$n"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; fi
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$target/flat/$n.zip"; libs+=(-R "$target/flat/$n.zip"); fi
    if [ $scope = main ] && [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
done
aapt2 compile --dir "$base/src/main/res" -o "$target/flat/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" -o "$target/resources.ap_" \
  --java "$target/generated-sources/aapt" --extra-packages "$extra" --auto-add-overlay \
  "${libs[@]}" -R "$target/flat/app.zip"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.br.urbamobi
PROPS
