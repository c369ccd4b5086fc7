#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin wrote the
# resolved AAR paths to target/aar/{main,all}.list. It
#  1. unpacks every AAR's classes.jar (+ libs/*.jar): main AARs into target/classes, test-only AARs
#     into target/test-classes, so kotlinc, javac and surefire see them as the output directory;
#     META-INF/*.kotlin_module files are renamed per AAR so two AARs cannot overwrite each other's;
#  2. runs Debian's aapt over the app's res/ plus every AAR's res/ (merged as overlays), with
#     --extra-packages for every AAR package, writing the library R classes to
#     target/generated-sources/aapt and the binary resources to target/aar/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=${1:-$(pwd)}
t=$base/target
aapt=${AAPT:-aapt}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$aapt" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

ex=$t/aar/exploded
rm -rf "$ex" "$t/generated-sources/aapt" "$t/build-src"
mkdir -p "$ex" "$t/classes/META-INF" "$t/test-classes/META-INF" "$t/generated-sources/aapt"

tr ':' '\n' < "$t/aar/main.list" | sed '/^$/d' | sort -u > "$t/aar/main.txt"
tr ':' '\n' < "$t/aar/all.list"  | sed '/^$/d' | sort -u > "$t/aar/all.txt"

uz() { unzip -qo "$@" 2>/dev/null || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ]; }; } # 11: an -x pattern matched nothing

unpack() { # $1 = aar, $2 = destination class dir
  local aar=$1 dest=$2 name d
  name=$(basename "$aar" .aar)
  d=$ex/$name
  mkdir -p "$d"
  uz "$aar" -x 'jni/*' 'lint.jar' -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    uz "$j" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF' 'module-info.class' -d "$dest"
    for m in $(unzip -Z1 "$j" 'META-INF/*.kotlin_module' 2>/dev/null || true); do
      unzip -p "$j" "$m" > "$dest/META-INF/${name}__$(basename "$m")"
    done
  done
}

while read -r aar; do unpack "$aar" "$t/classes"; done < "$t/aar/main.txt"
comm -13 "$t/aar/main.txt" "$t/aar/all.txt" | while read -r aar; do unpack "$aar" "$t/test-classes"; done

# Library packages and res dirs (in main.txt order; the app's own res comes first = wins).
pkgs=() ; resargs=()
app_res=$base/src/main/res
[ -d "$app_res" ] && resargs+=(-S "$app_res")
[ -d "$base/src/main/assets" ] && resargs+=(-A "$base/src/main/assets")
while read -r aar; do
  d=$ex/$(basename "$aar" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand that Debian's aapt (v1) rejects
    { grep -rlZ '<id name=' "$d/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g'
    # android:lStar is API 31; Debian's framework-res.apk is API 29. Keep the styleable field name
    # (X_android_lStar, used by androidx.core) with a local attr, drop the attribute from colors.
    { grep -rlZ 'lStar' "$d/res" || true; } | xargs -0r sed -i -E \
      -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#android:lStar="[^"]*"##g'
    resargs+=(-S "$d/res")
  fi
done < "$t/aar/main.txt"

# Robolectric (binary resources) reads the activities from the apk's compiled manifest, so the
# apk is built with the test manifest (declares the test activities) when there is one.
manifest=$base/src/main/AndroidManifest.xml
[ -f "$base/src/test/AndroidManifest.xml" ] && manifest=$base/src/test/AndroidManifest.xml
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$framework" "${resargs[@]}" \
  -J "$t/generated-sources/aapt" --extra-packages "$extra" \
  -F "$t/aar/resources.ap_" --output-text-symbols "$t/aar"

# The project commits these R classes (fixed ids): keep theirs, drop aapt's copies, check ids.
for committed in radio/mobile/android/R.java coil3/core/R.java; do
  gen=$t/generated-sources/aapt/$committed
  [ -f "$gen" ] || continue
  grep -oE 'int [a-zA-Z0-9_]+ *= *[0-9]+' "$base/src/main/java/$committed" | while read -r _ n _ v; do
    gv=$(grep -oE "int $n=0x[0-9a-f]+" "$gen" | head -1 | cut -d= -f2)
    [ -n "$gv" ] && [ $((gv)) -ne "$v" ] && echo "WARNING: $committed $n committed=$v aapt=$((gv))" >&2
    true
  done
  rm -f "$gen"
done

mkdir -p "$t/test-classes/com/android/tools"
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$t/aar/resources.ap_"
  echo "android_custom_package=radio.mobile.android"
} > "$t/test-classes/com/android/tools/test_config.properties"
echo "android-prep: $(wc -l < "$t/aar/main.txt") main AARs, $(comm -13 "$t/aar/main.txt" "$t/aar/all.txt" | wc -l) test AARs, ${#pkgs[@]} R packages"
