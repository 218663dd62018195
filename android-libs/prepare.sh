#!/usr/bin/env bash
# Unzips every AAR's classes into target/classes, packages the app's and the AARs' res with
# Debian's aapt (R.java for each library package, resources.ap_ for Robolectric), and writes
# Robolectric's test_config.properties.  Usage: prepare.sh TARGET_DIR APP_SRC_MAIN
set -euo pipefail
target=$1; main=$(cd "$2" && pwd)
classes=$target/classes; gen=$target/gen; work=$target/aar-work
rm -rf "$gen" "$work"; mkdir -p "$classes" "$gen" "$work"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$work/$name
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ]; then
    # This aapt knows neither android:lStar nor aapt2's short <id name="x"/> form.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e '/android:lStar/d' -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
# The app's own R.java is the committed one.
rm -rf "$gen/com/beldazo/app"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.beldazo.app
PROPS
