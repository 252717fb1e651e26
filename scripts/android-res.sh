#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) from the project root, after maven-dependency-plugin
# copied the AARs to target/aar/{main,test}. See shared/android-build.md, steps 1-6:
#  - unzips each AAR's classes.jar and libs/*.jar into target/classes (main) or target/test-classes (test);
#  - copies each AAR's res/ with three fixes for aapt v1 (framework-res here is API 29);
#  - one aapt run: target/resources.ap_ and the library R classes in target/generated-sources/r
#    (the app's own R.java is the committed one; public.xml pins its ids);
#  - writes Robolectric's test_config.properties.
# Work already done is skipped on re-runs; `mvn clean` starts over.
set -euo pipefail
shopt -s nullglob

base=$(pwd)
t=$base/target
app_pkg=com/ixnolor/ixnolor_v2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }

res_dirs=()
extra_pkgs=()

unpack() { # $1: main|test, $2: class output folder
  local aar name x jar
  mkdir -p "$2/.aar-stamps"
  for aar in "$t/aar/$1"/*.aar; do
    name=$(basename "$aar" .aar)
    x=$t/aar-x/$name
    if [ ! -f "$x/.done" ]; then
      rm -rf "$x"; mkdir -p "$x/raw"
      unzip -q -o "$aar" -d "$x/raw"
      if [ -d "$x/raw/res" ]; then
        mkdir -p "$x/res"
        for d in "$x/raw/res"/*/; do
          d=${d%/}
          # drop folders qualified with an API level above 29 (-v30, -v31, ...)
          if [[ $(basename "$d") =~ -v([0-9]+)(-|$) ]] && (( BASH_REMATCH[1] > 29 )); then continue; fi
          cp -r "$d" "$x/res/"
        done
        # aapt2-only <id name="x"/> and the API 31 android:lStar attribute
        find "$x/res" -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
      fi
      touch "$x/.done"
    fi
    if [ ! -f "$2/.aar-stamps/$name" ]; then
      for jar in "$x"/raw/classes.jar "$x"/raw/libs/*.jar; do
        unzip -qq -o "$jar" -d "$2"
      done
      touch "$2/.aar-stamps/$name"
    fi
    if [ -d "$x/res" ]; then res_dirs+=(-S "$x/res"); fi
    if [ -s "$x/raw/R.txt" ]; then
      extra_pkgs+=("$(grep -o 'package="[^"]*"' "$x/raw/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
  done
}

unpack main "$t/classes"
unpack test "$t/test-classes"

apk=$t/resources.ap_
gen=$t/generated-sources/r
if [ ! -f "$apk" ] || [ ! -d "$gen" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml "$t/aar-x" -newer "$apk" -print -quit)" ]; then
  rm -rf "$gen"
  mkdir -p "$gen" "$t/aapt"
  # android:dataExtractionRules is API 31: unknown to this framework-res (Robolectric reads the real manifest)
  sed -E 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml > "$t/aapt/AndroidManifest.xml"
  aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$t/aapt/AndroidManifest.xml" -S src/main/res "${res_dirs[@]}" -I "$framework" \
    -J "$gen" --extra-packages "$(IFS=:; echo "${extra_pkgs[*]}")" -F "$apk.tmp"
  mv "$apk.tmp" "$apk"
fi
rm -f "$gen/$app_pkg/R.java"

mkdir -p "$t/empty-assets" "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/empty-assets
android_resource_apk=$apk
android_custom_package=com.ixnolor.ixnolor_v2
EOF
