#!/usr/bin/env bash
# Build step for the Android parts that Maven has no plugin for (no Android SDK here):
# unpacks the AARs that Maven resolved, puts their classes on the class path (target/classes,
# test-only ones in target/test-classes), and runs Debian's aapt once over the app's res and every
# AAR's res, writing R.java for the app and the libraries and the resources apk that Robolectric loads.
# Usage: android-res.sh BASEDIR TARGET APP_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
base=$1 target=$2 pkg=$3 framework=$4
out=$target/android
mkdir -p "$out" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

lines() { [ -f "$1" ] || return 0; tr ':' '\n' < "$1"; echo; }
main_aars=$(lines "$out/aars-main.txt" | grep -v '^$' || true)
all_aars=$(lines "$out/aars-all.txt" | grep -v '^$' || true)

stamp_now=$( { echo "$main_aars"; echo "$all_aars"; cat "$0";
  find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$framework" -type f -printf '%p %s %T@\n' 2>/dev/null | sort || true; } | md5sum)
if [ -f "$out/stamp" ] && [ "$(cat "$out/stamp")" = "$stamp_now" ] && [ -f "$target/generated-sources/r/${pkg//.//}/R.java" ]; then
  echo "android-res: up to date"; exit 0
fi

# Drop the library classes extracted by an earlier run.
for dir in classes test-classes; do
  if [ -f "$out/extracted-$dir.txt" ]; then
    (cd "$target/$dir" && xargs -r rm -f < "$out/extracted-$dir.txt")
  fi
  : > "$out/extracted-$dir.txt"
done

unpack() { # aar -> dir
  local aar=$1 rel dir
  rel=$(echo "$aar" | sed -E 's#.*/repository/##')
  dir=$out/aars/$(echo "$rel" | awk -F/ '{g=""; for(i=1;i<=NF-3;i++) g=g (i>1?".":"") $i; print g "/" $(NF-2) "-" $(NF-1)}')
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -d "$dir/res" ] && fixup_res "$dir/res"
  fi
  echo "$dir"
}

# Rewrites aapt2-only constructs into their aapt1 equivalents, meaning unchanged.
fixup_res() {
  local res=$1
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)">[^<]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  find "$res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
}

extract_classes() { # dir dest
  local dir=$1 dest=$2 jar
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*' -d "$target/$dest" 2>/dev/null || true
    unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$target/$dest" 2>/dev/null || true
    unzip -Z1 "$jar" | grep -v '/$' | grep -vE '^META-INF/' >> "$out/extracted-$dest.txt" || true
    unzip -Z1 "$jar" | grep -E '^META-INF/.*\.kotlin_module$' >> "$out/extracted-$dest.txt" || true
  done
}

res_args=()
for aar in $main_aars; do
  dir=$(unpack "$aar")
  extract_classes "$dir" classes
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
for aar in $all_aars; do
  echo "$main_aars" | grep -qxF "$aar" && continue
  dir=$(unpack "$aar")
  extract_classes "$dir" test-classes
done

# R classes only for the library packages whose R the bytecode uses.
extra=$(grep -rlaE '/R\$[a-z]+' "$target/classes" --include='*.class' 2>/dev/null \
  | xargs -r grep -aohE '[a-zA-Z0-9_/]+/R\$[a-z]+' | sed -E -e 's#/R\$[a-z]+$##' -e 's#^[^a-z]+##' | sort -u \
  | grep -v "^${pkg//.//}\$" | grep -vE '^(android|com/android/internal)$' | tr '/' '.' | paste -sd: -)

mkdir -p "$out/assets" "$base/src/main/res"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$out/assets/"
cmd=(aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$framework"
  -S "$base/src/main/res" "${res_args[@]}" -A "$out/assets" -J "$target/generated-sources/r" -F "$out/resources.ap_")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
echo "${cmd[*]}" > "$out/aapt-command.txt"
"${cmd[@]}"

# Strip the javadoc that makes up most of R.java.
find "$target/generated-sources/r" -name R.java -print0 | xargs -0 sed -i -e '/^\s*\/\*\*/,/\*\//d' -e '/^\s*\/\*.*\*\/\s*$/d'

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_custom_package=$pkg
PROPS
echo "$stamp_now" > "$out/stamp"
