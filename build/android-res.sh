#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven resolved (target/aar-files, copied by antrun) and makes the R
# classes with Debian's aapt: ours (com.valdano.intent.sdk.R) and each AAR's own, which their classes
# read at run time. Also writes the config through which Robolectric finds the linked resources.
set -euo pipefail
target=$1
res_args=() packages=()
for aar in "$target"/aar-files/main/*.aar "$target"/aar-files/test/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aar/$name"
  case "$aar" in */test/*) classes="$target/test-classes" ;; *) classes="$target/classes" ;; esac
  rm -rf "$dir" && mkdir -p "$dir" "$classes" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ "$classes" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 knows neither <id name="x"/> nor android:lStar (API 31)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" -F "$target/resources.ap_"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.valdano.intent.sdk
PROPS
