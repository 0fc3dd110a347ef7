#!/usr/bin/env bash
# Unpacks the androidx AARs onto the class paths and makes R with aapt (Debian's aapt v1).
# Usage: android-prepare.sh <basedir> <build dir> <test classes dir>
set -euo pipefail
base=$1; build=$2; testout=$3
android=$build/android
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$android/classes-main" "$android/classes-test" "$android/res" "$build/generated-sources/r"
mkdir -p "$android/classes-main" "$android/classes-test" "$android/res" "$build/generated-sources/r" "$testout/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for kind in main test; do
  for aar in "$android/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$android/res/$name
    mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$android/classes-$kind"
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      # Syntax that aapt v1 rejects.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  --extra-packages "$extra" -J "$build/generated-sources/r" -F "$android/resources.ap_"

cat > "$testout/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$android/resources.ap_
android_custom_package=com.talsano.surveys
PROPS
rm -rf "$android/aars"
