#!/usr/bin/env bash
# Android resource pipeline, run by Maven in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into target/classes,
# and runs Debian's aapt once over the app's and the AARs' resources and the assets (with the npm packages'
# scripts the EPUB reader page loads). It writes R for the app and for each
# library package, the resource table target/resources.ap_, and the test_config.properties Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  case "$name" in
    com.afollestad.*|me.zhanghai.*)   # on the old support library: converted to AndroidX first
      mkdir -p "$target/aars-jetified"
      if [ ! -f "$target/aars-jetified/$name.aar" ] || [ "$aar" -nt "$target/aars-jetified/$name.aar" ]; then
        java -cp "$target/jetifier/*" "$base/scripts/Jetify.java" "$aar" "$target/aars-jetified/$name.aar"
      fi
      aar="$target/aars-jetified/$name.aar" ;;
  esac
  dir="$target/aar/$name"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 takes ids declared as <item type="id">, not as <id>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
      # framework-res of API 29 has no android:lStar (API 31); the styleable keeps the library's own lStar
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
    fi
    touch "$dir/.unpacked"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# res/raw/appsettings: the settings JSON, crypted as XOREncryption.decrypt reads it (Base64 of the XORed text)
mkdir -p "$target/generated-res/raw"
python3 - "$base/src/main/appsettings.json" "$target/generated-res/raw/appsettings" <<'PY'
import base64, sys
key = "LVBSettings"
text = open(sys.argv[1], encoding="utf-8").read()
crypted = "".join(chr(ord(c) ^ ord(key[i % len(key)])) for i, c in enumerate(text))
open(sys.argv[2], "w").write(base64.b64encode(crypted.encode("utf-8")).decode("ascii"))
PY

# target/assets: the app's assets plus the scripts of the EPUB reader page, epub.js and JSZip from npm (package.json),
# installed once into node_modules and again only when package.json or package-lock.json changes
hidden_lock="$base/node_modules/.package-lock.json"
if [ ! -f "$hidden_lock" ] || [ "$base/package.json" -nt "$hidden_lock" ] || [ "$base/package-lock.json" -nt "$hidden_lock" ]; then
  (cd "$base" && npm ci --ignore-scripts --no-audit --no-fund)
fi
rm -rf "$target/assets"
mkdir -p "$target/assets/epubreader"
[ -d "$base/src/main/assets" ] && cp -R "$base/src/main/assets/." "$target/assets/"
cp "$base/node_modules/epubjs/dist/epub.min.js" "$base/node_modules/jszip/dist/jszip.min.js" "$target/assets/epubreader/"
assets=(-A "$target/assets")

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$target/generated-res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

# ...and its index answers for android:lStar too
core_r="$target/generated-sources/r/androidx/core/R.java"
if [ -f "$core_r" ] && ! grep -q ColorStateListItem_android_lStar "$core_r"; then
  sed -i 's/\( *\)public static \(final \)\?int ColorStateListItem_lStar *= *\([0-9]*\);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$core_r"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=de.bbmvonline.bibmagazin
EOF
