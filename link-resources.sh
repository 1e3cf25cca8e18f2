#!/usr/bin/env bash
# Build step, run by Maven before compiling: links the app's res with every AAR's res through Debian's
# aapt 1, writing the AARs' R classes and the resource APK that Robolectric loads, and unpacks each
# AAR's classes into target/classes, since Maven puts no AAR on a class path.
set -e
cd target
rm -rf aar-x r && mkdir -p aar-x r classes
res=() pkgs=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  # aapt 1 refuses these forms that the newer tool takes; lStar is newer than Debian's framework-res.
  values=$dir/res/values/values.xml
  [ -f "$values" ] && sed -i -E 's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g; /name="android:lStar"/d' "$values"
done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ \
  --custom-package "${pkgs[0]}" --extra-packages "$extra"
