#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt (API 29 framework) together with the Android
# libraries' resources (exploded by the android-libs module), generates the libraries' R classes,
# keeps every id of the committed R.java (through a generated public.xml), and writes Robolectric's
# test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aapt
gen=$target/generated-sources/aapt
rm -rf "$work" "$gen" && mkdir -p "$work/public/values" "$work/libres" "$gen"

# public.xml from the committed R.java: style names use dots where R uses underscores.
awk '
  /public static final class [a-z]+ \{/ { type = $5 }
  /public static int / { name = $4; value = $6; sub(/;$/, "", value)
    if (type == "style") gsub(/_/, ".", name)
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, value }
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
  END { print "</resources>" }' "$root/src/main/java/id/alsavan/app/R.java" > "$work/public/values/public.xml"

# Framework attributes newer than API 29 that the manifest and the libraries use, with their public
# ids from API 35, as a second framework package to link against.
mkdir -p "$work/attrs/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$work/attrs/AndroidManifest.xml"
cat > "$work/attrs/res/values/attrs.xml" <<ATTRS
<resources>
  <attr name="dataExtractionRules" format="reference"/>
  <attr name="lStar" format="float"/>
  <attr name="localeConfig" format="reference"/>
  <public type="attr" name="dataExtractionRules" id="0x0101063e"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <public type="attr" name="localeConfig" id="0x0101065b"/>
</resources>
ATTRS
aapt package -f -x -M "$work/attrs/AndroidManifest.xml" -S "$work/attrs/res" -F "$work/attrs.apk"

# Library resources, without the API 30+ folders that API 29's framework can't link.
res_args=() packages=()
for dir in "$root"/android-libs/target/aar-res/*/; do
  [[ -d $dir/res ]] || continue
  name=$(basename "$dir")
  out=$work/libres/$name
  cp -r "$dir/res" "$out"
  find "$out" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
  find "$out" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
  res_args+=(-S "$out")
  if [[ -s $dir/R.txt ]]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" -S "$work/public" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I "$work/attrs.apk" \
  --extra-packages "$extra" \
  -J "$gen" -F "$work/resources.ap_" \
  2> >(grep -v -e 'entry index' -e 'Entry identifier' -e 'Package not found' >&2)
# The app's own R is the committed one.
rm -f "$gen/id/alsavan/app/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=id.alsavan.app
CONFIG
