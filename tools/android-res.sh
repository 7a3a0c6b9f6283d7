#!/usr/bin/env bash
# Android resource step of the plain-Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in phase generate-sources, from the project base dir, after
# maven-dependency-plugin has copied the AARs to target/aar/main (compile scope) and
# target/aar/all (all scopes). It:
#   1. unpacks every AAR; classes.jar (+ libs/*.jar) goes to target/classes (compile-scope
#      AARs) or target/test-classes (test-only AARs such as androidx.test:monitor);
#   2. builds target/android/framework-ext.apk: the public framework attrs/colors that the
#      compile API (android-all) has but Debian's API-29 framework-res.apk lacks
#      (android:attr/lStar, @android:color/system_accent1_0, ...), with their real ids;
#   3. runs aapt: app res + all AAR res -> target/android/resources.ap_ and the app's R.java
#      in target/generated-sources/r, plus an R for every library package aliasing it;
#   4. writes com/android/tools/test_config.properties into target/test-classes, which is
#      how Robolectric (binary resources mode) finds the manifest and the resource apk.
# Usage: tools/android-res.sh <android-all.jar>
set -euo pipefail
export LC_ALL=C   # stable glob order for the -S overlay list

ANDROID_ALL=$1
FW_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
T=target
GEN=$T/generated-sources/r
OUT=$T/android

die() { echo "android-res.sh: $*" >&2; exit 1; }
command -v aapt >/dev/null || die "aapt not found (apt-get install -y aapt android-framework-res)"
[ -f "$FW_RES" ] || die "$FW_RES not found (apt-get install -y android-framework-res)"
[ -f "$ANDROID_ALL" ] || die "android-all jar not found: $ANDROID_ALL"
[ -f "$MANIFEST" ] || die "$MANIFEST not found"

# unz ARCHIVE DIR [ENTRY...]: unzip if installed, else the JDK's jar tool (slower)
if command -v unzip >/dev/null && [ -z "${NO_UNZIP:-}" ]; then
  unz() { unzip -qo "$1" -d "$2" "${@:3}"; }
else
  unz() { local f; f=$(cd "$(dirname "$1")" && pwd)/$(basename "$1"); mkdir -p "$2"; (cd "$2" && jar xf "$f" "${@:3}"); }
fi

# AARs are built with aapt2; rewrite the few aapt2-only forms they use into aapt 1 syntax
# (on the unpacked copies):  <id name="x"/>  ->  <item type="id" name="x"/>;
# <attr format=".." name="android:x"/> in a styleable -> <attr name="android:x"/>;
# <macro name="m">v</macro> (material) -> every @macro/m replaced by v, macro deleted;
# <dimen name="d">30%</dimen> -> <item type="dimen" format="fraction" ...>;
# forward references to ids (="@id/x" before x's "@+id/x") outside values/ -> ="@+id/x".
fix_res() {
  local res=$1 sedf=$1/../macros.sed
  sed -n 's/.*<macro name="\([^"]*\)">\(.*\)<\/macro>.*/\1 \2/p' "$res"/values*/*.xml 2>/dev/null \
    | while read -r name value; do
        value=$(printf '%s' "$value" | sed 's/[\\|&]/\\&/g')
        printf 's|@macro/%s\\([<"]\\)|%s\\1|g\n' "$name" "$value"
      done > "$sedf"
  find "$res" -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
    -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>|<item type="dimen" format="fraction" name="\1">\2</item>|g' \
    -e '/<macro name=/d' {} +
  if [ -s "$sedf" ]; then grep -rl '@macro/' "$res" | xargs -r sed -i -f "$sedf"; fi
  find "$res" -path '*/values*' -prune -o -name '*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
}

# Up to date? (nothing newer than the stamp among the inputs, and the outputs still there)
stamp=$OUT/stamp
if [ -f "$stamp" ] && [ -f "$T/test-classes/com/android/tools/test_config.properties" ] \
   && [ -d "$GEN" ] && [ -d "$T/classes/androidx" ] \
   && [ -z "$(find pom.xml "$0" "$MANIFEST" src/main/res src/main/assets "$T/aar/all" -newer "$stamp" 2>/dev/null | head -1)" ]
then echo "android-res.sh: up to date"; exit 0; fi

rm -rf "$T/aar/x" "$GEN" "$OUT"
mkdir -p "$T/aar/x" "$GEN" "$OUT/fwext/res/values" "$T/classes" "$T/test-classes/com/android/tools"

# 1. AARs -> class path; collect res dirs and R packages of the compile-scope ones.
res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/x/$name
  unz "$aar" "$dir"
  if [ -e "$T/aar/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unz "$jar" "$dest"; fi
  done
  [ "$dest" = "$T/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fix_res "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    pkg=$(grep -o '[[:space:]]package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

# 2. Framework extension: every public attr/color of android-all's android.R that is not public
#    in API-29 framework-res.apk, declared in a tiny package "android" (-x => package id 0x01).
ext=$OUT/fwext
unz "$ANDROID_ALL" "$ext/cls" 'android/R$attr.class' 'android/R$color.class'
aapt dump resources "$FW_RES" 2>/dev/null \
  | sed -n 's/.*spec resource 0x[0-9a-f]* android:\(attr\|color\)\/\([^:]*\): flags=0x40000000.*/\1\/\2/p' \
  > "$ext/known.txt"
{
  echo '<resources>'
  javap -constants -cp "$ext/cls" 'android.R$attr' 'android.R$color' | awk -v known="$ext/known.txt" '
    BEGIN { while ((getline l < known) > 0) k[l] = 1 }
    /class android\.R\$/ { t = $0; sub(/.*R\$/, "", t); sub(/[^a-z].*/, "", t) }
    $1 == "public" && $4 == "int" && $6 == "=" {   # skip non-constant (flagged-API) fields
      n = $5; v = $7; sub(/;/, "", v)
      if ((t "/" n) in k) next
      if (t == "attr") {
        f = (n == "lStar") ? "float" : "reference|string|integer|boolean|color|float|dimension|fraction"
        printf "  <attr name=\"%s\" format=\"%s\"/>\n", n, f
      } else printf "  <color name=\"%s\">#00000000</color>\n", n
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, v
    }'
  echo '</resources>'
} > "$ext/res/values/public.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$ext/AndroidManifest.xml"
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$OUT/framework-ext.apk"

# 3. aapt: first -S wins (app res first), the AAR res dirs are overlays. R.java for the app only.
app_pkg=$(grep -o '[[:space:]]package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
min_sdk=$(grep -o 'android:minSdkVersion="[0-9]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version "${min_sdk:-21}" \
  -M "$MANIFEST" -I "$OUT/framework-ext.apk" -I "$FW_RES" \
  "${res_args[@]}" "${assets[@]}" -J "$GEN" -F "$OUT/resources.ap_" \
  2> "$OUT/aapt.log" || { cat "$OUT/aapt.log" >&2; die "aapt failed"; }
# aapt warns about the framework extension (entry counts); show anything else
grep -v -e '^ResourceType W' -e 'Package not found for resource #01' "$OUT/aapt.log" >&2 || true

# Library R classes (androidx.appcompat.R, ...): the ids are the app's, so instead of aapt's
# --extra-packages (a 2 MB copy of R.java per library, ~100 MB of source) each library gets
# R$attr extends <app>.R$attr etc.; the JVM resolves R$attr.foo through the superclass.
app_r=$GEN/${app_pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
kinds=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$app_r")
for pkg in "${pkgs[@]}"; do
  [ "$pkg" = "$app_pkg" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for k in $kinds; do echo "    public static class $k extends $app_pkg.R.$k {}"; done
    echo "}"
  } > "$GEN/${pkg//.//}/R.java"
done

# 4. Robolectric build-system properties (binary resources mode).
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$OUT/resources.ap_
EOF
echo "android-res.sh: $(( ${#res_args[@]} / 2 )) res dirs, R for ${#pkgs[@]} library packages"
touch "$stamp"
