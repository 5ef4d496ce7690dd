#!/bin/bash
# Android resources for the Maven build, with Debian's aapt (v1) linking against Debian's
# framework-res.apk (API 29). Run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied the AARs to target/aar/*.aar (test-only ones: target/aar-test/*.aar).
#   1. unzips each AAR into target/aar[-test]/<name>/, and its classes.jar (+ libs/*.jar) into
#      target/classes (test-only AARs: target/test-classes): that is how AAR classes reach the
#      compile and test class paths
#   2. aapt: app res + every AAR's res -> target/resources.ap_ (what Robolectric loads) and R.txt
#   3. an R.java per library package (target/generated-sources/aapt), from the library's own R.txt,
#      valued from the linked table (non-final ints, as AGP does for libraries)
#   4. checks that every shipped id of the checked-in app R.java equals aapt's (res/values/public.xml pins them)
#   5. writes target/test-classes/com/android/tools/test_config.properties (Robolectric binary resources)
# usage: aapt.sh <project basedir> <build dir>     env: AAPT (default aapt), FRAMEWORK_RES
set -euo pipefail
export LC_ALL=C
base=$(cd "$1" && pwd)
build=$(mkdir -p "$2" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=top.glimpse.tomatoplan
manifest=$base/src/main/AndroidManifest.xml
res=$base/src/main/res
assets=$base/src/main/assets
gen=$build/generated-sources/aapt
work=$build/aapt
apk=$build/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aapt.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }
rm -rf "$gen" "$work"
mkdir -p "$gen" "$work" "$assets" "$build/classes" "$build/test-classes"

# 1. AARs
extract() { # zip dest
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qo "$1" -d "$2"
  else # JDK fallback
    (cd "$2" && jar xf "$1")
  fi
}
for kind in aar aar-test; do
  [ -d "$build/$kind" ] || continue
  if [ $kind = aar ]; then classes=$build/classes; else classes=$build/test-classes; fi
  for f in "$build/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    rm -rf "$d"
    extract "$f" "$d"
    # META-INF comes along: kotlinc finds Kotlin libraries' top-level functions through META-INF/*.kotlin_module
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$classes"; fi
    done
  done
done

# 2. aapt. -S: app first (highest priority), then every AAR with resources. The order among the
# libraries does not matter while no two of them define the same resource (true for pom.xml's set).
res_args=(-S "$res")
declare -A rtxt=()   # library package -> its R.txt file(s)
for d in "$build"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ] && [ -f "$d/R.txt" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$p" ]; then rtxt[$p]+=" $d/R.txt"; fi
  fi
done
"$AAPT" package -f --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${res_args[@]}" -A "$assets" \
  -I "$FRAMEWORK_RES" \
  -F "$apk" -J "$work" --output-text-symbols "$work"
# -> $work/R.txt, every symbol of the linked table ($work/R.java, the app's, is not used)

# 3. library R classes
for p in "${!rtxt[@]}"; do
  mkdir -p "$gen/${p//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$p" -f "$base/scripts/rjava.awk" "$work/R.txt" ${rtxt[$p]} > "$gen/${p//.//}/R.java"
done

# 4. each shipped "class T { ... static int NAME = VALUE;" of the checked-in R.java must equal aapt's value
awk 'function hex(s,  i, n) { n = 0; s = tolower(substr(s, 3))
       for (i = 1; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1
       return n }
     $1 == "int" && $2 != "styleable" { printf "%s/%s %d\n", $2, $3, hex($4) }' "$work/R.txt" \
  | sort > "$work/aapt-ids.txt"
flatten() { # R.java -> "type/name decimal" lines (plain ints only, not styleables)
  local type="" line
  while IFS= read -r line; do
    if [[ $line =~ class[[:space:]]+([A-Za-z_]+)[[:space:]]*\{ ]]; then type=${BASH_REMATCH[1]}; fi
    if [[ $line =~ static[[:space:]]+(final[[:space:]]+)?int[[:space:]]+([A-Za-z0-9_]+)[[:space:]]*=[[:space:]]*(0x[0-9a-fA-F]+|[0-9]+)[[:space:]]*\; ]]; then
      if [[ $type != R && $type != styleable ]]; then echo "$type/${BASH_REMATCH[2]} $((BASH_REMATCH[3]))"; fi
    fi
  done < "$1"
}
flatten "$base/src/main/java/${APP_PACKAGE//.//}/R.java" | sort > "$work/checked-in-ids.txt"
# only the names present in both: R.java also lists resources of the full app that are not shipped
bad=$(join "$work/checked-in-ids.txt" "$work/aapt-ids.txt" | awk '$2 != $3')
if [ -n "$bad" ]; then
  echo "aapt.sh: ids of the checked-in R.java differ from aapt's (name, checked-in, aapt); pin them in res/values/public.xml:" >&2
  echo "$bad" >&2
  exit 1
fi

# 5. Robolectric
props=$build/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$props")"
{
  echo "android_resource_apk=$apk"
  echo "android_merged_manifest=$manifest"
  echo "android_merged_assets=$assets"
  echo "android_custom_package=$APP_PACKAGE"
} > "$props"
echo "aapt.sh: linked $((${#res_args[@]} / 2)) resource dirs; R classes for ${#rtxt[@]} library packages; $apk"
