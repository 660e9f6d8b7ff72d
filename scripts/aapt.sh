#!/usr/bin/env bash
# Links the app's resources with the AARs' resources through Debian's aapt: makes R (final ids)
# under target/generated-sources/r and target/resources.ap_ for Robolectric, and puts the AARs'
# classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=() packages=()
for aar in $T/aar-files/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  if [ -d "$dir/res" ]; then
    # aapt 1 reads neither the short id form nor android:lStar (API 31, newer than framework-res).
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/"android:lStar"/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
echo "android_resource_apk=$(cd $T && pwd)/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
