#!/bin/bash
# Unpacks each AAR (its classes into target/classes, since Maven puts no AAR on a class path),
# then runs Debian's aapt over src/main/res, src/main/assets and each AAR's res: writes R for the app, for the packages
# whose R the code imports and for each AAR whose classes read their own R, packages the resource
# APK, and tells Robolectric where the manifest and that APK are.
set -euo pipefail
framework=$1 aars=$2 rdir=$3 target=$4 classes=$5
mkdir -p "$classes"
for f in "$aars"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -q -o "$j" -d "$classes" -x 'META-INF/*' || [ $? = 11 ]; }; done
  fi
done
res=() pkgs=(com.solmetro.gd com.solmetro.gd.resources com.solmetro.launcher)
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  # androidx.cardview keeps its own R in src/main/java, pinned by res/values/public.xml
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
done
mkdir -p "$rdir" "$target/robolectric/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$rdir" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dravenex.sl2_bb
PROPS
